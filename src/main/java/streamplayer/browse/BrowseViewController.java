/*
 * Hosts the browse panel as a support Fragment. It inflates a tablet or phone layout, wires up the
 * title bar, the search box, the scrolling tab strip of sort and source tabs, the view-mode switch
 * bar and the multi-select bar, and places one of three child fragments (album grid, song list,
 * header list) in the Browse_View_Browse_View container. A tab click runs setSortBy, which may
 * swap in a fallback sort and updates dataStore, switchbar and the tab highlight. loadViewMode
 * then reads the view mode saved for that sort and calls loadAlbumView, loadSongView or
 * loadHeaderView. Search text goes through a debounced watcher or the keyboard search action into
 * startSearch, which filters, finds in place or opens a search location. SearchState and
 * SearchString are static and shared by every instance, and nearly every lookup goes through the
 * static MainWindowController.mainWindow, which must be set before the view is created.
 */
package streamplayer.browse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvenia.LuminController;
import com.velrevo.platinum.DeviceData;
import com.velrevo.platinum.MediaObject;

import java.util.ArrayList;

import streamplayer.common.SyncRunnable;
import streamplayer.common.SyncRunnableListener;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;
import streamplayer.setting.SettingListAdapter;
import streamplayer.setting.SettingPopUpDialog;
import streamplayer.util.Utils;
import util.log.DisplayUtils;

/**
 * Most methods must run on the UI thread because they touch views directly. The exceptions are
 * ReloadRadio, ReloadTidal, ReloadVeltabex and SetProgress, which move their view work onto the UI
 * thread themselves.
 */
public class BrowseViewController extends Fragment {
	// managed by self
	HeaderViewController headerViewController = null;
	/**
	 * The song list, album grid and header list are exclusive: dataStore's display mode names
	 * which of them is current. PlayMuliSel, FindSong and FindAnother route to the child that
	 * matches that mode.
	 */
	AllSongViewController allSongViewController = null;
	AlbumViewController albumViewController = null;
	/**
	 * Public and shared, so other classes reach the same sort, mode and location state through
	 * mainWindow.browseViewController.dataStore. This class keeps no display mode of its own and
	 * always asks the data store for it.
	 */
	public DataStorageAndSorting dataStore = new DataStorageAndSorting();
	// POP windows 
	public static SettingPopUpDialog settingPopUp = null;
	public static UpnpListDialog UpnpListPopup = null;
	public static TidalListDialog TidalListPopup = null;
	public static VeltabexListDialog VeltabexListPopup = null;
	// UI objects
	private TextView BrowseTitle;
	private Button BrowseTitleButton;
	private ImageButton BrowseTitleBackButton;
	private ProgressBar BGProgress;
	private ImageView FilterTypeIcon;
	private EditText FilterText;
	private ImageView FilterTextCancel;
	private ImageView FilterTextNext;
	private ImageView FilterTextPrev;
	/**
	 * Text the watcher last accepted in search mode 1. Comparing against it skips notifications
	 * that carry unchanged text, and SearchRunnable reads it when the delay ends.
	 */
	private String FilterTextStr="";
	private ImageButton maxbutton;
	private ImageButton setupbutton;
	private ImageButton albumbutton;
	private ImageButton songbutton;
	private ImageButton headerbutton;
	/**
	 * Static flags read by SetTitleText. When offline without remote, titles get the localized
	 * Offline prefix and a disabled colour, except for radio and the kSortTidal and kSortVeltabex
	 * sorts. UpdateuPnP returns at once when offlineMode is set.
	 */
	public static boolean offlineMode = false;
	public static boolean remoteMode = false;
	
	/**
	 * Multi-select action bar. It appears only through PopMultiSelectionOptions(true), and each
	 * load method and LoadTheme hide it again.
	 */
	private FrameLayout MultiSel;
	private ImageButton MultiSelPlayNowbutton;
	private ImageButton MultiSelPlayNextbutton;
	private ImageButton MultiSelPlayLaterbutton;
	private ImageButton MultiSelReplacebutton;
	private ImageButton MultiSelAllbutton;
	private ImageButton MultiSelCancelbutton;
	
	/**
	 * Holds the album, song and header view-mode buttons. setSortBy and onCreateView add and
	 * remove albumbutton and songbutton as real children rather than hiding them, so whether one
	 * is present is tested with switchbar.findViewById, and the album button's end-cap style
	 * depends on it.
	 */
	private LinearLayout switchbar;
	private ImageButton sortbysongbutton;
	private ImageButton sortbyalbumbutton;
	private ImageButton sortbyartistbutton;
	private ImageButton sortbycomposerbutton;
	private ImageButton sortbygenrebutton;
	private ImageButton sortbyyearbutton;
	private ImageButton sortbylastmodbutton;
	private ImageButton switchtoupnpmodebutton;
	private ImageButton switchtoradiomodebutton;
	private ImageButton switchtoTidalmodebutton;
	private ImageButton switchtoQobuzmodebutton;
	private ImageButton switchtoSpotifymodebutton;
	private TextView leftlabel;
	private TextView rightlabel;
	private View dividerLine;
	
	/**
	 * Background handler used only to post queue additions from the jump methods. It is created
	 * lazily, and onDestroy quits its thread and nulls both fields.
	 */
	private Handler mHandler = null;
	private HandlerThread mHandlerThread = null;
	private DataStorageAndSorting.Mode previousMode;
	private final String TAG = this.getClass().getName();
	/**
	 * Static, so state survives view re-creation. SearchandReload sets 1 on a successful filter,
	 * FindSong and FindAnother set 2, and a sort change, an item jump or a failed filter resets it
	 * to 0. Title builders append the Filtered label only in state 1.
	 */
	private static int SearchState = 0; //0 No actions 1 Searching 2 Searching and found 
	/**
	 * Last filter string accepted by SearchandReload. The radio failure path clears it; the other
	 * failure paths leave the previous value in place.
	 */
	private static String SearchString = "";
	
	/**
	 * Returns the playback handler, starting a fresh thread on first use or after onDestroy has
	 * cleared it.
	 */
	public Handler getPlaybackHandler() {
		if (mHandler == null) {
			startHandlerThread();
		}
		
		return mHandler;
	}
	/**
	 * Callers check mHandler for null first, because a second call replaces both fields without
	 * quitting the thread that was already running.
	 */
	public void startHandlerThread() {
		mHandlerThread = new HandlerThread("HandlerThread");
		mHandlerThread.start();
		
		mHandler = new Handler(mHandlerThread.getLooper());
	}
	
	ListPopupWindow popUp;
	/**
	 * Stores the tapped album index under the position key of the current sort in the current
	 * server's preferences, then opens the song list. The key mapping matches getPositionKey for
	 * library sorts, so the song view's saved position lines up with this index.
	 */
	public void onAlbumSelected(int AlbumID)
	{
		String key = "";
		DataStorageAndSorting.SortBy currentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
		if (DataStorageAndSorting.SortBy.kSortByName == currentSort)
			key = "NAME_POSITION_INDEX";
		else if (DataStorageAndSorting.SortBy.kSortByAlbum == currentSort)
			key = "ALBUM_POSITION_INDEX";
		else if (DataStorageAndSorting.SortBy.kSortByArtist == currentSort)
			key = "ARTIST_POSITION_INDEX";
		else if (DataStorageAndSorting.SortBy.kSortByAlbumArtist == currentSort)
			key = "ALBUM_ARTIST_POSITION_INDEX";
		else if (DataStorageAndSorting.SortBy.kSortByComposer == currentSort)
			key = "COMPOSER_POSITION_INDEX";
		else if (DataStorageAndSorting.SortBy.kSortByGenre == currentSort)
			key = "GENRE_POSITION_INDEX";
		else if (DataStorageAndSorting.SortBy.kSortByYear == currentSort) 
			key = "YEAR_POSITION_INDEX";
		else if (DataStorageAndSorting.SortBy.kSortByLastMod == currentSort)
			key = "LAST_MOD_POSITION_INDEX";
		// UPnP_Manager.CurrentServerData names a preferences file per server, so each server keeps
		// its own set of position indexes.
		SharedPreferences serSettings = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = serSettings.edit();
	    editor.putInt(key, AlbumID);
	    // commit writes synchronously, so the index is already stored when loadSongView builds or
	    // reloads the song list.
	    editor.commit();
		loadSongView();	
	}
	
	/**
	 * Appends a count to whatever the title shows now. For example, with the title "Album: 12" and
	 * Total 5, the result passed to SetTitleText is "Album: 12 5".
	 */
	public void UpdateCount(int Total)
	{
		String Title = (String) BrowseTitle.getText();
		SetTitleText(Title + " " + Total);
	}
	
	/**
	 * Builds the view. It starts the handler, picks the layout from the isTablet bool resource,
	 * finds every view by name through getIdentifier in the main window's package, and attaches
	 * all listeners. Last, it trims switchbar to match the sort already held in dataStore.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (mHandler == null)
			startHandlerThread();
		
		View view = null;
		// Every id and layout here is looked up by resource name at runtime. A name missing from
		// the package yields 0, so renaming a layout entry breaks these lookups without a compile
		// error.
		boolean tabletSize = getResources().getBoolean(MainWindowController.mainWindow.getResources().getIdentifier("isTablet", "bool", MainWindowController.mainWindow.getPackageName()));
		if (tabletSize) {
			int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("browse_view", "layout", MainWindowController.mainWindow.getPackageName());
			view = inflater.inflate(layoutID, container, false);
		}else {
			int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("browse_view_phone", "layout", MainWindowController.mainWindow.getPackageName());
			view = inflater.inflate(layoutID, container, false);
		}
		
		// Fields are assigned before any listener can fire. The listeners only read them when
		// clicked, after this method has returned.
		switchbar = (LinearLayout)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Switch_Bar", "id", MainWindowController.mainWindow.getPackageName()));
		BrowseTitle = (TextView)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Title", "id", MainWindowController.mainWindow.getPackageName()));	
		BrowseTitle.setTypeface(MainWindowController.luminBoldTypeface);
		BrowseTitleButton = (Button)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Title_Button", "id", MainWindowController.mainWindow.getPackageName()));
        BrowseTitleButton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_bg));
        BrowseTitleButton.setTypeface(MainWindowController.luminBoldTypeface);
        // The title turns into this button only for folder browsing and the kSortTidal and
        // kSortVeltabex sorts (see SetTitleText). A click opens that source's list dialog; for any
        // other sort the click does nothing.
        BrowseTitleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (CurrentSortType == DataStorageAndSorting.SortBy.kSortUPNP)
				{
					if (UpnpListPopup == null)
					{
						FragmentManager fragmentManager = getFragmentManager();
						UpnpListPopup = new UpnpListDialog();
						UpnpListPopup.show(fragmentManager, "UpnpListDialog");
					}
				}
				else if (CurrentSortType == DataStorageAndSorting.SortBy.kSortTidal)
				{
					if (TidalListPopup == null)
					{
						FragmentManager fragmentManager = getFragmentManager();
						TidalListPopup = new TidalListDialog();
						TidalListPopup.show(fragmentManager, "TidalListDialog");
					}
					else
					{
						FragmentManager fragmentManager = getFragmentManager();
						TidalListPopup.show(fragmentManager, "TidalListDialog");
					}
				}
				else if (CurrentSortType == DataStorageAndSorting.SortBy.kSortVeltabex)
				{
					if (VeltabexListPopup == null)
					{
						FragmentManager fragmentManager = getFragmentManager();
						VeltabexListPopup = new VeltabexListDialog();
						VeltabexListPopup.show(fragmentManager, "VeltabexListDialog");
					}
					else
					{
						FragmentManager fragmentManager = getFragmentManager();
						VeltabexListPopup.show(fragmentManager, "VeltabexListDialog");
					}
				}
			}
        });
        // Back arrow beside the title button. SetTitleText shows it only below the root level of
        // folder or login-based browsing.
        BrowseTitleBackButton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Back_Button", "id", MainWindowController.mainWindow.getPackageName()));
        BrowseTitleBackButton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
        BrowseTitleBackButton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.nav_icon_back));
        // Routes the on-screen arrow through the same OnKeyDown path as the hardware back key, so
        // both climb the same location stack.
        BrowseTitleBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				OnKeyDown(KeyEvent.KEYCODE_BACK);
			}
        });
        
        BGProgress = (ProgressBar)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Title_Progress", "id", MainWindowController.mainWindow.getPackageName()));	
		// ShowProgress may have been set by SetProgress before this view existed, and this
		// restores the spinner on re-creation.
		if (ShowProgress)
			BGProgress.setVisibility(View.VISIBLE);
		else
			BGProgress.setVisibility(View.GONE);
		
		FilterTypeIcon = (ImageView)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Search_Filter_Type_Icon", "id", MainWindowController.mainWindow.getPackageName()));
        FilterTextCancel = (ImageView)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Search_Cancel_Button", "id", MainWindowController.mainWindow.getPackageName()));
        FilterTextNext = (ImageView)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Search_Next_Button", "id", MainWindowController.mainWindow.getPackageName()));
        FilterTextPrev = (ImageView)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Search_Prev_Button", "id", MainWindowController.mainWindow.getPackageName()));
        
        // Cancel resets the text, colour and both static search fields, deletes the saved filter
        // for the current sort, and calls startSearch(""). In filter mode that passes null to
        // SearchandReload; in find mode it runs FindSong("").
        FilterTextCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FilterText.setText("");
				FilterText.clearFocus();
				FilterText.setTextColor(Color.GRAY);
				SearchState = 0;
				SearchString = "";
		        FilterTextCancel.setVisibility(View.GONE);
		        FilterTextNext.setVisibility(View.GONE);
		        FilterTextPrev.setVisibility(View.GONE);
		        // Passing null deletes the saved key rather than storing an empty string, so
		        // LoadSearchString later finds nothing to restore.
		        SaveSearchString(null);
		        startSearch("");
		    }
        });
        
        // Next and previous step through in-place find matches. startSearch shows them only after
        // FindSong succeeds in search mode 1.
        FilterTextNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FindAnother(true);
    		}
		});
        FilterTextPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FindAnother(false);
    		}
		});	
        // All three search buttons start hidden. LoadSearchString shows cancel for a restored
        // filter, and a successful find shows next and previous.
        FilterTextCancel.setVisibility(View.GONE);
        FilterTextNext.setVisibility(View.GONE);
        FilterTextPrev.setVisibility(View.GONE);
        FilterText = (EditText)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Search_Filter", "id", MainWindowController.mainWindow.getPackageName()));
	    FilterText.setTypeface(MainWindowController.luminTypeface);
	    FilterText.setBackgroundColor(Color.TRANSPARENT);
	    // Makes the keyboard submit key report IME_ACTION_SEARCH, which the editor-action listener
	    // below turns into startSearch.
	    FilterText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	    // Only onTextChanged does work; the other two callbacks are empty. Searching while typing
	    // happens only in device search mode 1 for library sorts and for folder browsing with
	    // server search off.
	    FilterText.addTextChangedListener(new TextWatcher(){
	    	// Debounce delay in milliseconds. Keys at 0, 200 and 400 ms post and then cancel
	    	// twice, so the find runs once, at 900 ms, with the complete text.
	    	private final long SEARCH_DELAY = 500;
	    	// Created while the view is built, on the UI thread's looper, so SearchRunnable runs
	    	// on the UI thread and may touch views.
	    	private Handler Searchhandler = new Handler();
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			// Greying the text first clears a red no-match colour as soon as the user edits the
			// text again.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				FilterText.setTextColor(Color.GRAY);
				// Emptying the box also deletes the saved filter for the current sort, even before
				// any search runs.
				if (FilterText.getText().toString().equals("")) {
					FilterTextCancel.setVisibility(View.GONE);
					SaveSearchString(null);
				}	
				else {
					FilterTextCancel.setVisibility(View.VISIBLE);
				}
				// Skips notifications whose text equals what was last accepted, so they cannot
				// restart the debounce timer.
				if (!FilterTextStr.equals(s.toString()))
				{		
					SharedPreferences currentServerData = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, Context.MODE_PRIVATE);
			        // SEARCH_ON_OFF_KEY in the current server's preferences turns folder browsing
			        // into server-side search. Then, as for the login-based sorts, typing starts
			        // nothing and only the submit action searches.
			        Boolean UpnpSearch = currentServerData.getBoolean("SEARCH_ON_OFF_KEY", false);
			        if ((CurrentSortType == DataStorageAndSorting.SortBy.kSortUPNP) && UpnpSearch)
			        {
			        	// Do nothing for UPnP search
			        }
			        else if ((CurrentSortType == DataStorageAndSorting.SortBy.kSortVeltabex) || (CurrentSortType == DataStorageAndSorting.SortBy.kSortTidal))
			        {
			        	// Do nothing for Veltabex or Tidal search
			        }
			        else
			        {
						// In device search mode 0 (the default) typing only stores nothing and
						// waits for submit, which filters; mode 1 finds while typing.
						SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", Context.MODE_PRIVATE);
						int searchMode = settings.getInt(SettingListAdapter.getKeyForSetting(4015), 0);
						if (searchMode == 1)
						{
							FilterTextStr = s.toString();
							// Text set while the field lacks focus updates FilterTextStr but
							// schedules no find.
							if (FilterText.isFocused()) {
								Searchhandler.removeCallbacks(SearchRunnable);
								Searchhandler.postDelayed(SearchRunnable, SEARCH_DELAY);
							}
						}
			        }
				}
			}
			
		    // Searches the text stored when the run was scheduled, which equals the box content
		    // because any later edit removes and reposts this runnable.
		    private Runnable SearchRunnable = new Runnable(){
		        @Override
		        public void run() {
		        	startSearch(FilterTextStr);
		        }
		    };
	    });
	    
	    // The submit key searches the current box text, and Done only drops focus. Returning true
	    // marks every action as handled.
	    FilterText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	if (actionId == EditorInfo.IME_ACTION_SEARCH)
	            {
	        		String SearchStr = v.getText().toString();
	        		startSearch(SearchStr);
	            }
	        	else if(actionId == EditorInfo.IME_ACTION_DONE)
	            {
	        		FilterText.clearFocus();
	            }
	            return true;
	        }
	    });
	    
        maxbutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Max_Button", "id", MainWindowController.mainWindow.getPackageName()));
        setupbutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Setup_Button", "id", MainWindowController.mainWindow.getPackageName()));
		albumbutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Switch_To_Album", "id", MainWindowController.mainWindow.getPackageName()));
		songbutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Switch_To_Song", "id", MainWindowController.mainWindow.getPackageName()));
		headerbutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Switch_To_Header", "id", MainWindowController.mainWindow.getPackageName()));
		// The three view-mode buttons stay hidden until a load method sets visibility for the mode
		// it shows.
		songbutton.setVisibility(View.GONE); //default to off
		albumbutton.setVisibility(View.GONE); //default to off
		headerbutton.setVisibility(View.GONE);
		// Phones have no max button or the separator beside it. LoadTheme still sets the
		// separator's image.
		if (!tabletSize)
		{
			maxbutton.setVisibility(View.GONE);
			ImageView VertDivider = (ImageView)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Vert_Sep", "id", MainWindowController.mainWindow.getPackageName()));
			VertDivider.setVisibility(View.GONE);
		}
		
		dividerLine = view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Sort_Vert", "id", MainWindowController.mainWindow.getPackageName()));
		sortbysongbutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Sort_By_Song", "id", MainWindowController.mainWindow.getPackageName()));
		sortbyalbumbutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Sort_By_Album", "id", MainWindowController.mainWindow.getPackageName()));
		sortbyartistbutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Sort_By_Artist", "id", MainWindowController.mainWindow.getPackageName()));
		sortbycomposerbutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Sort_By_Composer", "id", MainWindowController.mainWindow.getPackageName()));
		sortbygenrebutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Sort_By_Genre", "id", MainWindowController.mainWindow.getPackageName()));
		sortbyyearbutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Sort_By_Year", "id", MainWindowController.mainWindow.getPackageName()));
		sortbylastmodbutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Sort_By_Last_Mod", "id", MainWindowController.mainWindow.getPackageName()));
		switchtoupnpmodebutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_UPnP_Mode", "id", MainWindowController.mainWindow.getPackageName()));
		switchtoTidalmodebutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Tidal_Mode", "id", MainWindowController.mainWindow.getPackageName()));
		switchtoQobuzmodebutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Veltabex_Mode", "id", MainWindowController.mainWindow.getPackageName()));
		switchtoradiomodebutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Radio_Mode", "id", MainWindowController.mainWindow.getPackageName()));
		switchtoSpotifymodebutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Spotify_Mode", "id", MainWindowController.mainWindow.getPackageName()));
		leftlabel = (TextView)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_LeftLabel", "id", MainWindowController.mainWindow.getPackageName()));
		rightlabel = (TextView)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_RightLabel", "id", MainWindowController.mainWindow.getPackageName()));
		
		MultiSel = (FrameLayout)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_MultiSel_Frame", "id", MainWindowController.mainWindow.getPackageName()));
		MultiSelPlayNowbutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_MultiSel_PlayNow", "id", MainWindowController.mainWindow.getPackageName()));
		MultiSelPlayNextbutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_MultiSel_PlayNext", "id", MainWindowController.mainWindow.getPackageName()));
		MultiSelPlayLaterbutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_MultiSel_PlayLater", "id", MainWindowController.mainWindow.getPackageName()));
		MultiSelReplacebutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_MultiSel_Replace", "id", MainWindowController.mainWindow.getPackageName()));
		MultiSelAllbutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_MultiSel_SelAll", "id", MainWindowController.mainWindow.getPackageName()));
		MultiSelCancelbutton = (ImageButton)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_MultiSel_Cancel", "id", MainWindowController.mainWindow.getPackageName()));
		
		final HorizontalScrollView scrollView = (HorizontalScrollView)view.findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Sort_Bar", "id", MainWindowController.mainWindow.getPackageName()));
		// Shows the left and right labels as hints that more tabs lie past either edge of the tab
		// strip.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
		    @Override
		    public void onScrollChanged() {
		    	int scrollX = scrollView.getScrollX();
	    		// A scrollX of 0 means the strip sits at its left edge, so nothing is hidden to
	    		// the left.
	    		if (scrollX > 0)
	    			leftlabel.setVisibility(View.VISIBLE);
	    		else
	    			leftlabel.setVisibility(View.INVISIBLE);
	    		
	    		// HorizontalScrollView holds a single child, which here holds all the tabs, so its
	    		// width is the full strip width.
	    		View v = scrollView.getChildAt(0);
	    		// the right label stays visible while more tabs lie to the right
	    		int diff = (v.getWidth() - (scrollView.getWidth()));
	    		// Example: content 900 px wide in a 600 px strip gives diff 300. At scrollX 299
	    		// the right label shows; at 300 it hides.
	    		if (scrollX < diff)
	    			rightlabel.setVisibility(View.VISIBLE);
	    		else
	    			rightlabel.setVisibility(View.INVISIBLE);
		    }
		});
        
		// Requests resampling info before building the dialog. Because the static field is
		// checked, a second click while the dialog exists is ignored.
		setupbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (settingPopUp == null)
				{
					UPnP_Manager.getInstance().loadResamplingInfo();
			        FragmentManager fragmentManager = getFragmentManager();
			        settingPopUp = new SettingPopUpDialog();
			        settingPopUp.show(fragmentManager, "SettingPopUp");
				}
        	}
		});
		
		maxbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MainWindowController.mainWindow.MaxBrowseClick();
        	}
		});	
		
		// Each view-mode button records the mode it leaves, saves its code under the current
		// sort's view-mode key (0 album, 1 song, 2 header, the codes loadViewMode switches on),
		// then loads the view.
		albumbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				previousMode = dataStore.getCurrentDisplayMode();
				saveViewMode(0);
				loadAlbumView();
        	}
        });	
		
		songbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				previousMode = dataStore.getCurrentDisplayMode();
				saveViewMode(1);
				loadSongView();
        	}
        });		
		
		// Before leaving the album grid or song list, saves its scroll position so the next load
		// of that view can restore it from preferences.
		headerbutton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View view) {
				previousMode = dataStore.getCurrentDisplayMode();
				if (DataStorageAndSorting.Mode.kAlbum == previousMode){
					// Assumes the album child's root view is a TilingView and that
					// albumViewController is set while the mode is kAlbum.
					TilingView view2 = (TilingView) albumViewController.getView();
					view2.savePositionToSP();
				}
				if (DataStorageAndSorting.Mode.kAllSong == previousMode){
					allSongViewController.savePositionToSP();
				}
				saveViewMode(2);
				loadHeaderView();
        	}
		});
		
		// Each library tab applies its sort first and then loads the view mode saved under its own
		// key. Even if setSortBy swaps in album or folder, or returns early for lack of a server,
		// the view mode is still read from the tab's key.
		sortbysongbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setSortBy(DataStorageAndSorting.SortBy.kSortByName);
				loadViewMode("NAME_VIEW_MODE");
	    	}
        });	
		
		sortbyalbumbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setSortBy(DataStorageAndSorting.SortBy.kSortByAlbum);
				loadViewMode("ALBUM_VIEW_MODE");
	    	}
        });	
		
		// The artist tab chooses artist or album-artist sorting through ReloadArtistSelect, based
		// on a grouping setting.
		sortbyartistbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ReloadArtistSelect();
	    	}
        });	
		
		sortbycomposerbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setSortBy(DataStorageAndSorting.SortBy.kSortByComposer);
				loadViewMode("COMPOSER_VIEW_MODE");
	    	}
        });	
		
		sortbygenrebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setSortBy(DataStorageAndSorting.SortBy.kSortByGenre);
				loadViewMode("GENRE_VIEW_MODE");
	    	}
        });	
		
		sortbyyearbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setSortBy(DataStorageAndSorting.SortBy.kSortByYear);
				loadViewMode("YEAR_VIEW_MODE");
	    	}
        });	
		
		sortbylastmodbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setSortBy(DataStorageAndSorting.SortBy.kSortByLastMod);
				loadViewMode("LAST_MOD_VIEW_MODE");
        	}
        });	
		
		switchtoupnpmodebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setSortBy(DataStorageAndSorting.SortBy.kSortUPNP);
				loadViewMode("UPNP__VIEW_MODE");
        	}
        });	
		
		// The two login-based tabs use keys that loadViewMode handles specially: it derives the
		// mode from the mode stored for the current level rather than from preferences.
		switchtoTidalmodebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setSortBy(DataStorageAndSorting.SortBy.kSortTidal);
				loadViewMode("TIDAL_VIEW_MODE");
        	}
        });	
		
		switchtoQobuzmodebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setSortBy(DataStorageAndSorting.SortBy.kSortVeltabex);
				loadViewMode("VELTABEX_VIEW_MODE");
        	}
        });	
		
		switchtoradiomodebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setSortBy(DataStorageAndSorting.SortBy.kSortRadio);
				loadViewMode("RADIO_VIEW_MODE");
        	}
        });	
		
		// This tab never changes the sort. If the external player package is installed, it opens
		// it through an ACTION_VIEW intent on its URI scheme; otherwise it shows a non-cancellable
		// notice.
		switchtoSpotifymodebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (DisplayUtils.isPackageInstalled(getContext(), "com.spotify.music")){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("spotify:"));
					if (Utils.hasJellyBeanMR1()) {
					    intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + getContext().getPackageName()));
					}
					startActivity(intent);
				}
				else {
			        
			        // Builds the dialog on the activity of the browse controller held by the main
			        // window, which is this fragment when the main window created it.
			        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainWindowController.mainWindow.browseViewController.getActivity());
			        // set title
			        alertDialogBuilder.setTitle("Spotify");
			        alertDialogBuilder
			                .setMessage("Not Installed")
			                .setCancelable(false)
			                .setPositiveButton(MainWindowController.mainWindow.getResourcesString("OK"),
			                        new DialogInterface.OnClickListener() {
			                            public void onClick(DialogInterface dialog, int id) {
			                                dialog.cancel();
			                            }
			                        });
			        
			        AlertDialog alertDialog = alertDialogBuilder.create();
			        alertDialog.show();
		        }
        	}
        });	
		
		// Action codes handed to the current child controller: 1 play now, 2 play next, 3 play
		// later, 4 replace, 5 select all, 0 cancel.
		MultiSelPlayNowbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				PlayMuliSel(1);
			}
		});	
		
		MultiSelPlayNextbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				PlayMuliSel(2);
			}
		});	
		
		MultiSelPlayLaterbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				PlayMuliSel(3);
			}
		});	
		
		MultiSelReplacebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				PlayMuliSel(4);
			}
		});	
		
		MultiSelAllbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				PlayMuliSel(5);
			}
		});	
		
		MultiSelCancelbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				PlayMuliSel(0);
			}
		});	
		
		// The inflated switchbar starts with every view-mode button. A sort restored in dataStore
		// may have no album or song view, so those buttons are removed here, the same way
		// setSortBy removes them on a change.
		DataStorageAndSorting.SortBy newSort = dataStore.getCurrentSorting();
		
		if (newSort == DataStorageAndSorting.SortBy.kSortByName)
		{
			// hide the album selection view in song
			if (switchbar.findViewById(albumbutton.getId()) != null)
				switchbar.removeView(albumbutton);
		}
	
		// With the song button removed, the album button becomes the first segment and takes the
		// center style instead of the left end-cap.
		if ((newSort == DataStorageAndSorting.SortBy.kSortUPNP) || (newSort == DataStorageAndSorting.SortBy.kSortRadio))
		{
			// hide the song selection view in album
			if (switchbar.findViewById(songbutton.getId()) != null)
			{
				switchbar.removeView(songbutton);
				albumbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
			}
		}
		
		return view;
	}
	
	/**
	 * Theming needs getView(), which exists only from this point. The last server is reloaded by
	 * UUID 500 ms later, and only if one was stored.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		LoadTheme();
		
		// The handler is bound to the main looper here, so the delayed server load runs on the UI
		// thread.
		Handler Dummy = new Handler();
		Dummy.postDelayed(new Runnable()
	     {
	       public void run()
	       {
	    	   	// An empty stored UUID means no server was saved, and no load is attempted.
	    	   	String ServerUUID = MainWindowController.mainWindow.getSharedPreferences("ServerStoreDataTag", Context.MODE_PRIVATE).getString("LAST_SERVER_TAG", ""); 
		    	if (!ServerUUID.isEmpty())
		    		UPnP_Manager.getInstance().LoadServer(ServerUUID);
	       }
	    }, 500);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Dropping focus on resume keeps the watcher from scheduling finds, since it only
		// schedules while the field has focus.
		FilterText.clearFocus();
	}
	
	/**
	 * quit drops any queue additions still pending on the thread. Nulling mHandler lets
	 * getPlaybackHandler start a new thread if one is needed again.
	 */
	@Override
	public void onDestroy() {
		if (mHandlerThread != null) {
			mHandlerThread.quit();
			mHandlerThread = null;
			mHandler = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Re-applies every themed drawable and colour, reloads the child that matches the display
	 * mode, marks the current sort's tab, hides the multi-select bar, and refreshes the search
	 * icon and hint. It needs getView(), so it must not run before onCreateView has returned.
	 */
	public void LoadTheme()
	{
		UpdateTab();
		 
		if (settingPopUp != null)
			settingPopUp.LoadTheme();	 
	
		SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", Context.MODE_PRIVATE);
		settings.getInt(SettingListAdapter.getKeyForSetting(4006), 0);

		boolean tabletSize = getResources().getBoolean(MainWindowController.mainWindow.getResources().getIdentifier("isTablet", "bool", MainWindowController.mainWindow.getPackageName()));
		// Each background is looked up by name in this fragment's view, so each id must exist in
		// both the tablet and phone layouts.
		getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Nav_View", "id", MainWindowController.mainWindow.getPackageName())).setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.bg_3d_nav_bar));
		getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Browse_View", "id", MainWindowController.mainWindow.getPackageName())).setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellColor)));
		getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Title_Borderup", "id", MainWindowController.mainWindow.getPackageName())).setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.BrowseTopBorderColor));
		getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Title_BorderDown", "id", MainWindowController.mainWindow.getPackageName())).setBackgroundResource(ThemeManager.GetColorForTheme(ThemeManager.Color.BrowseTopBorderColor));
		getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Shadow", "id", MainWindowController.mainWindow.getPackageName())).setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.bg_3d_browse_shadow));
		
		maxbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_bg));
		// The icon follows the main window's layout: contract while browse is full screen, expand
		// otherwise.
		if (MainWindowController.mainWindow.IsFullBrowseMode()) {
			maxbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_contract));
		}
		else {
			maxbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_expand));
		}
		setupbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_bg));
		setupbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_settings));
		
		// The album button is the left end-cap while the song button follows it in switchbar, and
		// the center piece when the song button has been removed.
		if (switchbar.findViewById(songbutton.getId()) == null)
			albumbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
		else
			albumbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundLeft));
		albumbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_view_album));

		songbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
		songbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_view_song));
		
		// On tablets all three view buttons show and the header button ends the group. On phones
		// one is always hidden, so the header button uses the center style.
		if (tabletSize)
			headerbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundRight));
		else
			headerbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
		headerbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_view_header));
		
		// One app target uses the CustomDrawable tab set; every other target uses the Icon tab
		// set.
		MainWindowController.AppTarget current = MainWindowController.mainWindow.getAppTarget();
		if (current == MainWindowController.AppTarget.Teac) {
			sortbysongbutton.setImageResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabSong));
			sortbyalbumbutton.setImageResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabAlbum));
			sortbyartistbutton.setImageResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabArtist));
			sortbycomposerbutton.setImageResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabComposer));
			sortbygenrebutton.setImageResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabGenre));
			sortbyyearbutton.setImageResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabYear));
			sortbylastmodbutton.setImageResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabLastAdd));
			switchtoupnpmodebutton.setImageResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabFolder));
			switchtoTidalmodebutton.setImageResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabTidal));
			switchtoQobuzmodebutton.setImageResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabVeltabex));
			switchtoradiomodebutton.setImageResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabRadio));
			switchtoSpotifymodebutton.setImageResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabSpotify));
		}
		else {
			sortbysongbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_song));
			sortbyalbumbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_album));
			sortbyartistbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_artist));
			sortbycomposerbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_composer));
			sortbygenrebutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_genre));
			sortbyyearbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_year));
			sortbylastmodbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_latest_added));
			switchtoupnpmodebutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_folder));
			switchtoTidalmodebutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_tidal));
			switchtoQobuzmodebutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_veltabex));
			switchtoradiomodebutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_radio));
			switchtoSpotifymodebutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_spotify));
		}
		
		
		sortbysongbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabSongBackground));
		sortbyalbumbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabBackground));
		sortbyartistbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabBackground));
		sortbycomposerbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabBackground));
		sortbygenrebutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabBackground));
		sortbyyearbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabBackground));
		sortbylastmodbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabBackground));
		switchtoupnpmodebutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabBackground));
		switchtoTidalmodebutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabBackground));
		switchtoQobuzmodebutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabBackground));
		switchtoradiomodebutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabBackground));
		switchtoSpotifymodebutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.TabBackground));
		
		MultiSelPlayNowbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_play_now));
		MultiSelPlayNowbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
		MultiSelPlayNextbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_play_next));
		MultiSelPlayNextbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
		MultiSelPlayLaterbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_play_later));
		MultiSelPlayLaterbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
		MultiSelReplacebutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_play_replace));
		MultiSelReplacebutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
		MultiSelCancelbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_select_none));
		MultiSelCancelbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
		MultiSelAllbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_select_all));
		MultiSelAllbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
		MultiSelAllbutton.setVisibility(View.GONE); //We do not support select all
		
        BrowseTitleButton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_bg));
        BrowseTitleBackButton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
        BrowseTitleBackButton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.nav_icon_back));
        
		FilterTextCancel.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.icon_cancel));
		FilterTextNext.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.nav_icon_right));
		FilterTextPrev.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.nav_icon_left));
		
		leftlabel.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.BrowseJumpViewShow)));
		rightlabel.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.BrowseJumpViewShow)));

		ImageView VertDivider = (ImageView)getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Vert_Sep", "id", MainWindowController.mainWindow.getPackageName()));
		VertDivider.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.controls_divider_vert));
		dividerLine.setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.DividerColor)));
		// Hides the divider even though UpdateTab at the top of this method set its visibility.
		// The next UpdateTab call, made by any load method, decides it again.
		dividerLine.setVisibility(View.GONE);
		getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Sort_Bar", "id", MainWindowController.mainWindow.getPackageName())).setBackgroundColor(Color.TRANSPARENT);
		
		// At most one of the three branches runs, because the display mode names one view. Each
		// load call reuses the existing fragment when its adapter and view exist, and otherwise
		// builds a new one.
		DataStorageAndSorting.Mode previousMode = dataStore.getCurrentDisplayMode();
		if ((headerViewController != null) && (previousMode == DataStorageAndSorting.Mode.kHeaderView))
		{
        	loadHeaderView();
        	headerViewController.LoadTheme();
		}
		
		if ((allSongViewController != null) && (previousMode == DataStorageAndSorting.Mode.kAllSong))
		{
        	loadSongView();
        	allSongViewController.LoadTheme();
		}
		
		if ((albumViewController != null) && (previousMode == DataStorageAndSorting.Mode.kAlbum))
		{
        	loadAlbumView();
        	albumViewController.LoadTheme();
		}
		
		// mark the tab of the current sorting
		DataStorageAndSorting.SortBy newsort = dataStore.getCurrentSorting();
		// Tabs are only marked here, never cleared, and the two login-based sorts have no case;
		// setSortBy clears all tabs and covers every sort.
		switch(newsort)
		{
			case kSortByName:
				sortbysongbutton.setSelected(true);
				break;
			case kSortByAlbum:
				sortbyalbumbutton.setSelected(true);
				break;
			case kSortByYear:
				sortbyyearbutton.setSelected(true);
				break;
			case kSortByGenre:
				sortbygenrebutton.setSelected(true);
				break;
			case kSortByArtist:
				sortbyartistbutton.setSelected(true);
				break;
			case kSortByAlbumArtist:
				sortbyartistbutton.setSelected(true);
				break;
			case kSortByComposer:
				sortbycomposerbutton.setSelected(true);
				break;
			case kSortByLastMod:
				sortbylastmodbutton.setSelected(true);
				break;
			case kSortUPNP:
				switchtoupnpmodebutton.setSelected(true);
				break;
			case kSortRadio:
				switchtoradiomodebutton.setSelected(true);
				break;
			default:
				break;
		}
		
		MultiSel.setVisibility(View.GONE);
		// false refreshes only the icon and hint; it does not re-run a search.
		UpdateSearchFilter(false);
	}
	
	/**
	 * Removes the fragment with the given tag, if present, in a new transaction. The commit runs
	 * even when nothing matched. Does nothing while the fragment has no manager.
	 */
	public void dismissPopUp(String name)
	{
		if (getFragmentManager() != null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag(name);
			if (prev != null) {
				ft.remove(prev);
			}
			ft.commit();
		}
	}    
	
	/**
	 * Shows the song list, or refreshes it if it is already the current view. Returns without
	 * changes while the main window reports paused.
	 */
	public void loadSongView() {
		if (MainWindowController.mainWindow.IsPaused())
			return;
		
		// Unlike the album and header loads, this saves the song mode itself, so every path into
		// the song list, including onAlbumSelected, makes it the remembered view for the current
		// sort.
		saveViewMode(1);
		UpdateTab();
		DataStorageAndSorting.Mode previousMode = dataStore.getCurrentDisplayMode();
		// Reuse path: same mode with a live adapter and view. reloadData refreshes the rows and
		// loadPositionFromSP restores the saved scroll.
		if ((previousMode == DataStorageAndSorting.Mode.kAllSong) && (allSongViewController.getListAdapter() != null) && (allSongViewController.getView() != null))
		{
			allSongViewController.reloadData();
			allSongViewController.loadPositionFromSP();
		}
		else
		{
			// The mode is set before the commit, which runs asynchronously, so the new child
			// already sees kAllSong when its view is built.
			dataStore.setCurrentDisplayMode(DataStorageAndSorting.Mode.kAllSong);
			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			allSongViewController = new AllSongViewController();
			// Coming from the header or album view replaces that child and records a back-stack
			// entry, so popping the stack restores it. From any other mode, such as a first load,
			// the fragment is added without an entry.
			if (previousMode == DataStorageAndSorting.Mode.kHeaderView) {
				fragmentTransaction.replace(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Browse_View", "id", MainWindowController.mainWindow.getPackageName()), allSongViewController);
				fragmentTransaction.addToBackStack("AllSongViewController");
			} else if (previousMode == DataStorageAndSorting.Mode.kAlbum) {
				fragmentTransaction.replace(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Browse_View", "id", MainWindowController.mainWindow.getPackageName()), allSongViewController);
				fragmentTransaction.addToBackStack("AllSongViewController");
			} else {
				fragmentTransaction.add(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Browse_View", "id", MainWindowController.mainWindow.getPackageName()), allSongViewController);
			}
			// Until this asynchronous commit runs, the new controller has no view or adapter. The
			// reuse test above checks both, so a quick second call builds another controller.
			fragmentTransaction.commit();
		}
		
		boolean tabletSize = getResources().getBoolean(MainWindowController.mainWindow.getResources().getIdentifier("isTablet", "bool", MainWindowController.mainWindow.getPackageName()));
		// Tablets show all three buttons and mark the current one as selected; phones hide the
		// button for the view now shown.
		if (tabletSize)
		{
			headerbutton.setVisibility(View.VISIBLE);
			albumbutton.setVisibility(View.VISIBLE);
			songbutton.setVisibility(View.VISIBLE);
			headerbutton.setSelected(false);
			albumbutton.setSelected(false);
			songbutton.setSelected(true);
		}
		else
		{
			// The song button is hidden on phones here, so the header button can no longer end the
			// group and takes the center style.
			headerbutton.setVisibility(View.VISIBLE);
			albumbutton.setVisibility(View.VISIBLE);
			songbutton.setVisibility(View.GONE);
			headerbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
		}
		PopMultiSelectionOptions(false);
		UpdateTitleAndFilter(CurrentSortType);
	}
	
	/**
	 * Same structure as loadSongView for the album grid, except that it does not save a view mode
	 * and its reuse test also requires albumViewController to be non-null.
	 */
	public void loadAlbumView() {
		if (MainWindowController.mainWindow.IsPaused())
			return;
		
		UpdateTab();
    	DataStorageAndSorting.Mode previousMode = dataStore.getCurrentDisplayMode();
    	// Reuse restores the grid's scroll through its TilingView root.
    	if ((previousMode == DataStorageAndSorting.Mode.kAlbum) && (albumViewController != null) && (albumViewController.getGridAdapter() != null) && (albumViewController.getView() != null))
    	{
    		albumViewController.ReloadData();
    		((TilingView)albumViewController.getView()).loadPositionFromSP();
    	}
    	else
    	{
    		dataStore.setCurrentDisplayMode(DataStorageAndSorting.Mode.kAlbum);
    		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			albumViewController = new AlbumViewController();
			// Replacing after the song or header view keeps that view on the child back stack; any
			// other previous mode adds the grid directly.
			if (previousMode == DataStorageAndSorting.Mode.kAllSong) {
				fragmentTransaction.replace(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Browse_View", "id", MainWindowController.mainWindow.getPackageName()), albumViewController);
				fragmentTransaction.addToBackStack("AlbumViewController");
			} else if (previousMode == DataStorageAndSorting.Mode.kHeaderView) {
				fragmentTransaction.replace(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Browse_View", "id", MainWindowController.mainWindow.getPackageName()), albumViewController);
				fragmentTransaction.addToBackStack("AlbumViewController");
			} else {
				fragmentTransaction.add(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Browse_View", "id", MainWindowController.mainWindow.getPackageName()), albumViewController);
			}
			fragmentTransaction.commit();
    	}
    	
    	boolean tabletSize = getResources().getBoolean(MainWindowController.mainWindow.getResources().getIdentifier("isTablet", "bool", MainWindowController.mainWindow.getPackageName()));
    	
    	if (tabletSize)
    	{
	    	headerbutton.setVisibility(View.VISIBLE);
	    	albumbutton.setVisibility(View.VISIBLE);
	    	songbutton.setVisibility(View.VISIBLE);
			headerbutton.setSelected(false);
			albumbutton.setSelected(true);
			songbutton.setSelected(false);
    	}
    	else
    	{
	    	headerbutton.setVisibility(View.VISIBLE);
	    	albumbutton.setVisibility(View.GONE);
	    	songbutton.setVisibility(View.VISIBLE);
	    	// On phones the album button is hidden here. For radio, folder and the two login-based
	    	// sorts, setSortBy has removed the song button, leaving the header button alone in
	    	// center style; otherwise song and header both show and header takes the right
	    	// end-cap.
	    	if ((CurrentSortType == DataStorageAndSorting.SortBy.kSortRadio) || (CurrentSortType == DataStorageAndSorting.SortBy.kSortUPNP) || (CurrentSortType == DataStorageAndSorting.SortBy.kSortTidal) || (CurrentSortType == DataStorageAndSorting.SortBy.kSortVeltabex))
	    		headerbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
	    	else
	    		headerbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundRight));
    	}
    	
		PopMultiSelectionOptions(false);
		
		// Folder and radio keep the title set by their own update path, such as UpdateuPnP for
		// folders.
		if ((CurrentSortType != DataStorageAndSorting.SortBy.kSortRadio) && (CurrentSortType != DataStorageAndSorting.SortBy.kSortUPNP))
			UpdateTitleAndFilter(CurrentSortType);
    }
	
	/**
	 * Same structure for the header list. On phones the header button itself is hidden, since it
	 * is the view being shown.
	 */
	public void loadHeaderView() {
		if (MainWindowController.mainWindow.IsPaused())
			return;
		
		UpdateTab();
    	DataStorageAndSorting.Mode previousMode = dataStore.getCurrentDisplayMode();
    	// The reuse branch assumes headerViewController is set whenever the mode is kHeaderView.
    	if ((previousMode == DataStorageAndSorting.Mode.kHeaderView) && (headerViewController.getListAdapter() != null) && (headerViewController.getView() != null))
    	{
    		headerViewController.reloadData();
    		headerViewController.loadPositionFromSP();
    	}
    	else
    	{
    		dataStore.setCurrentDisplayMode(DataStorageAndSorting.Mode.kHeaderView);	
    		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			headerViewController = new HeaderViewController();
			if (previousMode == DataStorageAndSorting.Mode.kAllSong) {
				fragmentTransaction.replace(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Browse_View", "id", MainWindowController.mainWindow.getPackageName()), headerViewController);
				fragmentTransaction.addToBackStack("HeaderViewController");
			} else if (previousMode == DataStorageAndSorting.Mode.kAlbum) {
				fragmentTransaction.replace(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Browse_View", "id", MainWindowController.mainWindow.getPackageName()), headerViewController);
				fragmentTransaction.addToBackStack("HeaderViewController");
			} else {
				fragmentTransaction.add(MainWindowController.mainWindow.getResources().getIdentifier("Browse_View_Browse_View", "id", MainWindowController.mainWindow.getPackageName()), headerViewController);
			}
			fragmentTransaction.commit();
    	}
    	
    	boolean tabletSize = getResources().getBoolean(MainWindowController.mainWindow.getResources().getIdentifier("isTablet", "bool", MainWindowController.mainWindow.getPackageName()));
    	
    	if (tabletSize)
    	{
	    	headerbutton.setVisibility(View.VISIBLE);
	    	albumbutton.setVisibility(View.VISIBLE);
	    	songbutton.setVisibility(View.VISIBLE);
			headerbutton.setSelected(true);
			albumbutton.setSelected(false);
			songbutton.setSelected(false);
    	}
    	else
    	{
	    	// The phone switch bar shows album and song here, and the hidden header button is
	    	// reset to center style for when it reappears.
	    	headerbutton.setVisibility(View.GONE);
	    	albumbutton.setVisibility(View.VISIBLE);
	    	songbutton.setVisibility(View.VISIBLE);
	    	headerbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
    	}
    	
    	PopMultiSelectionOptions(false);
		
		// The title is left alone for folder, radio and the two login-based sorts, whose titles
		// come from their Update methods.
		if ((CurrentSortType != DataStorageAndSorting.SortBy.kSortRadio) && (CurrentSortType != DataStorageAndSorting.SortBy.kSortUPNP)
				&& (CurrentSortType != DataStorageAndSorting.SortBy.kSortTidal) && (CurrentSortType != DataStorageAndSorting.SortBy.kSortVeltabex))
			UpdateTitleAndFilter(CurrentSortType);
	}
    
	/**
	 * Checks and applies a sort. Substitutions run in order: composer disabled gives album,
	 * last-modified unsupported gives album, invalid library data turns any library sort into
	 * folder, and folder or library sorts then need a last server. kUnsorted skips every check.
	 */
	public void setSortBy(DataStorageAndSorting.SortBy newSort) {
		
		if (newSort != DataStorageAndSorting.SortBy.kUnsorted)
		{
			// If composer is disabled fall back to album
			SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", Context.MODE_PRIVATE);
			int ComposerEnable = settings.getInt(SettingListAdapter.getKeyForSetting(4013), 0);
			if ((ComposerEnable == 0) && (newSort == DataStorageAndSorting.SortBy.kSortByComposer))
				newSort = DataStorageAndSorting.SortBy.kSortByAlbum;
			// without last modified support, fall back to album
			if (!dataStore.IsSupportLastMod()) {
				if (newSort == DataStorageAndSorting.SortBy.kSortByLastMod)
					newSort = DataStorageAndSorting.SortBy.kSortByAlbum;				
			}
			// without valid data, library sorts fall back to folder browsing
			if (!dataStore.IsValidData()) {
				if ((newSort != DataStorageAndSorting.SortBy.kSortRadio) && (newSort != DataStorageAndSorting.SortBy.kSortTidal)
						&& (newSort != DataStorageAndSorting.SortBy.kSortVeltabex) && (newSort != DataStorageAndSorting.SortBy.kSortUPNP))
					newSort = DataStorageAndSorting.SortBy.kSortUPNP;
			}
			// Radio and the two login-based sorts do not need a media server. Example: composer
			// with composer off and invalid data becomes album, then kSortUPNP, and without a last
			// server the method returns with nothing changed.
			if ((newSort != DataStorageAndSorting.SortBy.kSortRadio) && (newSort != DataStorageAndSorting.SortBy.kSortTidal)
					&& (newSort != DataStorageAndSorting.SortBy.kSortVeltabex)){
				if ((UPnP_Manager.getLastServer() == null) || (UPnP_Manager.getLastServer().length() == 0))
					return;
			}

		}
		
		// No change when the checked sort equals the current one. Clicking the active tab
		// therefore keeps the search state and tabs, though the caller's loadViewMode still runs.
		if (CurrentSortType != newSort) {
			SearchState = 0;
			CurrentSortType = newSort;
			// When the manager's CurrentState is nonzero, a check runs on the main thread 5000 ms
			// later. Without a selected renderer it falls back to album; otherwise, if no user
			// name is known, it shows the login dialog.
			if ((newSort == DataStorageAndSorting.SortBy.kSortTidal) && (MainWindowController.mTidalManager.CurrentState != 0))
			{
				new Handler().postDelayed(new Runnable()
	            {
				    public void run() 
				    {
				    	// The fallback re-enters setSortBy, so album goes through the usual
				    	// checks. It changes tabs and the title but loads no view.
				    	if (!LuminController.getInstance().HasSelectedRenderer()) {
				        	setSortBy(DataStorageAndSorting.SortBy.kSortByAlbum);
				    	}
				    	else {
				    		String UserName = LuminController.getInstance().getTidalUserName();
							if ((UserName == null) || (UserName.length() == 0)) {
								android.app.FragmentManager fragmentManager = MainWindowController.mainWindow.getFragmentManager();
								android.app.Fragment check = fragmentManager.findFragmentByTag("TIDALLogin");
								// The tag lookup keeps an earlier delayed check's login dialog
								// from being stacked with a second one.
								if (check == null)
								{
					              TidalLoginDialog loginDialog = new TidalLoginDialog();
					              loginDialog.show(fragmentManager, "TIDALLogin");
								}
							}
				    	}
				    }
	            }, 5000);
			}
			// This works the same way as the block above, with the Veltabex user name and the
			// "VELTABEXLogin" tag.
			if ((newSort == DataStorageAndSorting.SortBy.kSortVeltabex) && (MainWindowController.mVeltabexManager.CurrentState != 0))
			{
				new Handler().postDelayed(new Runnable()
	            {
				    public void run() 
				    {
				    	if (!LuminController.getInstance().HasSelectedRenderer()) {
				        	setSortBy(DataStorageAndSorting.SortBy.kSortByAlbum);
				    	}
				    	else {
				    		String UserName = LuminController.getInstance().getVeltabexUserName();
							if ((UserName == null) || (UserName.length() == 0)) {
								android.app.FragmentManager fragmentManager = MainWindowController.mainWindow.getFragmentManager();
								android.app.Fragment check = fragmentManager.findFragmentByTag("VELTABEXLogin");
								if (check == null)
								{
					              VeltabexLoginDialog loginDialog = new VeltabexLoginDialog();
					              loginDialog.show(fragmentManager, "VELTABEXLogin");
								}
							}
				    	}
				    }
	            }, 5000);
			}
			// The data store switches before the UI work below, so the title built afterwards from
			// dataStore.getCurrentDataStore() reflects the new sort.
			dataStore.setCurrentSorting(newSort);
			
			// Sort by name has no album grid button. Every other sort restores it at index 0, the
			// left end of switchbar.
			if (newSort == DataStorageAndSorting.SortBy.kSortByName)
			{
				if (switchbar.findViewById(albumbutton.getId()) != null)
					switchbar.removeView(albumbutton);
			}
			else
			{
				if (switchbar.findViewById(albumbutton.getId()) == null)
					switchbar.addView(albumbutton, 0);
			}
		
			// These four sorts offer no song list, so the song button leaves switchbar and the
			// album button becomes a lone center segment.
			if ((newSort == DataStorageAndSorting.SortBy.kSortUPNP) || (newSort == DataStorageAndSorting.SortBy.kSortRadio)
					|| (newSort == DataStorageAndSorting.SortBy.kSortTidal) || (newSort == DataStorageAndSorting.SortBy.kSortVeltabex))
			{
				// hide the song selection view in album
				if (switchbar.findViewById(songbutton.getId()) != null)
				{
					switchbar.removeView(songbutton);
					albumbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
				}
			}
			else
			{
				// A restored song button goes first for sort by name, where the album button is
				// absent, and second after the album button otherwise. The album button then
				// returns to its left end-cap.
				if (switchbar.findViewById(songbutton.getId()) == null)
				{
					if (newSort == DataStorageAndSorting.SortBy.kSortByName)
						switchbar.addView(songbutton, 0);
					else
						switchbar.addView(songbutton, 1);
					albumbutton.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundLeft));
				}
			}

			// Clears every tab and then selects the one for the new sort. Artist and album-artist
			// share the artist tab.
			sortbysongbutton.setSelected(false);
			sortbyalbumbutton.setSelected(false);
			sortbyartistbutton.setSelected(false);
			sortbycomposerbutton.setSelected(false);
			sortbygenrebutton.setSelected(false);
			sortbyyearbutton.setSelected(false);
			sortbylastmodbutton.setSelected(false);
			switchtoupnpmodebutton.setSelected(false);
			switchtoradiomodebutton.setSelected(false);
			switchtoQobuzmodebutton.setSelected(false);
			switchtoTidalmodebutton.setSelected(false);
			switchtoSpotifymodebutton.setSelected(false);
			switch(newSort)
			{
				case kSortByName:
					sortbysongbutton.setSelected(true);
					break;
				case kSortByAlbum:
					sortbyalbumbutton.setSelected(true);
					break;
				case kSortByYear:
					sortbyyearbutton.setSelected(true);
					break;
				case kSortByGenre:
					sortbygenrebutton.setSelected(true);
					break;
				case kSortByArtist:
					sortbyartistbutton.setSelected(true);
					break;
				case kSortByAlbumArtist:
					sortbyartistbutton.setSelected(true);
					break;
				case kSortByComposer:
					sortbycomposerbutton.setSelected(true);
					break;
				case kSortByLastMod:
					sortbylastmodbutton.setSelected(true);
					break;
				case kSortUPNP:
					switchtoupnpmodebutton.setSelected(true);
					break;
				case kSortRadio:
					switchtoradiomodebutton.setSelected(true);
					break;
				case kSortTidal:
					switchtoTidalmodebutton.setSelected(true);
					break;
				case kSortVeltabex:
					switchtoQobuzmodebutton.setSelected(true);
					break;
				default:
					break;
			}

			// Refreshes the title, search icon and hint and greys the box. The box text and the
			// saved filter are left as they are.
			UpdateTitleAndFilter(newSort);
			UpdateSearchFilter(false);
			FilterText.clearFocus();
			FilterText.setTextColor(Color.GRAY);
		}
	}
	
	/**
	 * Base title last written by SetTitleText. SetTitleSelection appends to this base, so repeated
	 * selection counts replace one another instead of piling up.
	 */
	private String strTitle = "";
	/**
	 * Builds "label: value" for the sort, adds the Filtered label in state 1, and applies it
	 * through SetTitleText. For an unknown sort it blanks the title and hides both title buttons.
	 * With no data store it returns just the label and sets nothing.
	 */
	private String UpdateTitleAndFilter(DataStorageAndSorting.SortBy BrowseType)
	{
		// build the title from the current data store
		String TitleText = null;
		
		// The colour set here is overridden by SetTitleText whenever that call is reached below.
		BrowseTitle.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.MainWindowSongLabelFontColor)));
		if (BrowseType != null) {
			// build title text
			switch (BrowseType) {
			case kSortByName:
				TitleText = MainWindowController.mainWindow.getResourcesString("Song") + ": ";
				break;
			case kSortByAlbum:
				TitleText = MainWindowController.mainWindow.getResourcesString("Album") + ": ";
				break;
			case kSortByYear:
				TitleText = MainWindowController.mainWindow.getResourcesString("Year") + ": ";
				break;
			case kSortByGenre:
				TitleText = MainWindowController.mainWindow.getResourcesString("Genre") + ": ";
				break;
			case kSortByArtist:
				TitleText = MainWindowController.mainWindow.getResourcesString("SongArtist") + ": ";
				break;
			case kSortByAlbumArtist:
				TitleText = MainWindowController.mainWindow.getResourcesString("AlbumArtist") + ": ";
				break;
			case kSortByComposer:
				TitleText = MainWindowController.mainWindow.getResourcesString("Composer") + ": ";
				break;
			case kSortByLastMod:
				TitleText = MainWindowController.mainWindow.getResourcesString("LastModified") + ": ";
				break;
			case kSortUPNP:
				TitleText = MainWindowController.mainWindow.getResourcesString("Folder") + ": ";
				break;
			case kSortRadio:
				TitleText = MainWindowController.mainWindow.getResourcesString("InternetRadio") + ": ";
				break;
			case kSortTidal:
				TitleText = "Tidal: ";
				break;
			case kSortVeltabex:
				TitleText = "Veltabex: ";
				break;
			default:
				TitleText = "";
				BrowseTitle.setText(TitleText);
				BrowseTitleButton.setVisibility(View.GONE);
				BrowseTitleBackButton.setVisibility(View.GONE);
				return TitleText;
			}
			
			// A null data store leaves the title as it is, and the method returns the bare label.
			DisplayDataObject Data = dataStore.getCurrentDataStore();
			if (Data != null) {
				ArrayList<ArrayList<String>> dataList;
				// Year and last-modified titles show a year range. Field 2 of each unique section
				// key is cut to its first four characters and parsed. The first list entry gives
				// LatestYr and the last gives EarlyYr, so the list is read as newest first.
				if ((BrowseType == DataStorageAndSorting.SortBy.kSortByYear) || (BrowseType == DataStorageAndSorting.SortBy.kSortByLastMod)){
					dataList = Data.getUniqueSectionKey();
					if ((dataList != null) && (dataList.size() != 0)) {
						int LatestYr = 0;
						int i = 0;
						int Count = dataList.size();
						ArrayList<String> Tmp;
						// Walks forward until a positive year parses. Example: keys ending
						// "2021-04" then "1999" give LatestYr 2021 and EarlyYr 1999, and the title
						// "Year: 1999-2021".
						do {
							Tmp = dataList.get(i++); 
							String buf = Tmp.get(2);
							if (buf.length() > 4)
								buf = buf.substring(0,4);
							try {
								LatestYr = Integer.parseInt(buf);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}	
						} while ((LatestYr <= 0) && (Count > i));
						
						// Walks backward from the last entry the same way, stopping at the first
						// positive year.
						int EarlyYr = 0;
						Count = dataList.size() - 1; 
						i = Count;
						do {
							Tmp = dataList.get(i--); 
							String buf = Tmp.get(2);
							if (buf.length() > 4)
								buf = buf.substring(0,4);
							try {
								EarlyYr = Integer.parseInt(buf);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}	
						} while ((EarlyYr <= 0) && (0 <= i));
						
						// Equal years show once. Both zero means no entry parsed, and the title
						// shows Unknown.
						if (EarlyYr == LatestYr) {
							if (LatestYr == 0)
								TitleText += "Unknown";
							else
								TitleText += Integer.toString(LatestYr);
						}
						else{
							TitleText += Integer.toString(EarlyYr);
							TitleText += "-";
							TitleText += Integer.toString(LatestYr);
						}
					}
				}
				else {
					// The grouped sorts count unique section keys; album, folder, radio and the
					// login-based sorts count plain section keys.
					if ((BrowseType == DataStorageAndSorting.SortBy.kSortByAlbumArtist) || (BrowseType == DataStorageAndSorting.SortBy.kSortByArtist)
							 || (BrowseType == DataStorageAndSorting.SortBy.kSortByComposer) || (BrowseType == DataStorageAndSorting.SortBy.kSortByGenre))
					{
						dataList = Data.getUniqueSectionKey();
					}
					else
					{
						dataList = Data.getSectionKey();
					}
					
					if ((dataList == null) || (dataList.size() == 0)) {
						TitleText += Integer.toString(0);
					}
					else{
						// Sort by name adds the first two numeric fields of the last section key.
						// A last key starting "480", "12" gives "Song: 492".
						if (BrowseType == DataStorageAndSorting.SortBy.kSortByName) {
							// for sort by name, the title shows the song count
							ArrayList<String> Tmp = dataList.get(dataList.size() - 1);
							int songTotal = Integer.parseInt(Tmp.get(0)) + Integer.parseInt(Tmp.get(1));
							TitleText += Integer.toString(songTotal);
						}
						else{
							// Other sorts show how many keys there are; 37 album keys give "Album:
							// 37".
							TitleText += Integer.toString(dataList.size());
						}
					}
				}

				// The Filtered label needs state 1 and a non-empty string. An in-place find (state
				// 2) never adds it.
				String SearchStr = GetSearchString();
				boolean IsFiltered = ((GetSearchState() == 1) && (SearchStr != null) && !SearchStr.isEmpty());
				if (IsFiltered)
					TitleText += " (" + MainWindowController.mainWindow.getResourcesString("Filtered") + ")";
				SetTitleText(TitleText);
			}
		}
		return TitleText;
	}
	
	/**
	 * Appends ", Selected: n" with the localized label to the base title. n 0 or folder sort
	 * restores the base. Example: base "Album: 37" with 3 selected shows "Album: 37, Selected: 3".
	 */
	public void SetTitleSelection(int selected)
	{
		if (BrowseTitle != null) {
			if ((selected == 0) || (CurrentSortType == DataStorageAndSorting.SortBy.kSortUPNP))
				BrowseTitle.setText(strTitle);
			else {
				String ExtraSelected = String.format(", %s: %d", MainWindowController.mainWindow.getResourcesString("Selected"), selected);
				BrowseTitle.setText(strTitle + ExtraSelected);
			}
		}
	}
	
	/**
	 * Shows the title on the plain label, or, for folder and the two login-based sorts, on the
	 * clickable button with a back arrow below the root. Null or empty input reuses the label's
	 * current text, which lets callers re-apply offline styling alone.
	 */
	public void SetTitleText(String TitleText) {
		String Output = TitleText;
		if ((TitleText == null) || Output.equals(""))
		{
			Output = BrowseTitle.getText().toString();
		}
		
		// The startsWith test keeps repeated calls from adding the Offline prefix twice.
		if (offlineMode && !remoteMode && (CurrentSortType != DataStorageAndSorting.SortBy.kSortRadio) && (CurrentSortType != DataStorageAndSorting.SortBy.kSortTidal) && (CurrentSortType != DataStorageAndSorting.SortBy.kSortVeltabex))
		{
			String prefix = ("(" + MainWindowController.mainWindow.getResourcesString("Offline") + ") ");
			if (!Output.startsWith(prefix))
			{
				Output = prefix + Output;
			}
			BrowseTitle.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellTextFontDisableColor)));
		}
		else {
			BrowseTitle.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellTextFontColor)));
		}
		
		// Converts 1 dp to pixels for the 5 dp by 2 dp button padding. At density 2.0 the ratio is
		// 2.0 and the padding becomes 10, 4, 10, 4 px.
		float ratio = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, MainWindowController.mainWindow.getResources().getDisplayMetrics());
		if (CurrentSortType == DataStorageAndSorting.SortBy.kSortUPNP) {
			BrowseTitleButton.setText(Output);
			BrowseTitleButton.setPadding((int)(5.0f * ratio), (int)(2.0f * ratio), (int)(5.0f * ratio), (int)(2.0f * ratio));
			BrowseTitleButton.setVisibility(View.VISIBLE);
			BrowseTitle.setVisibility(View.GONE);
			if (!dataStore.UpnpIsRoot())
				BrowseTitleBackButton.setVisibility(View.VISIBLE);
			else
				BrowseTitleBackButton.setVisibility(View.GONE);
		}
		else if (CurrentSortType == DataStorageAndSorting.SortBy.kSortTidal) {
			BrowseTitleButton.setText(Output);
			BrowseTitleButton.setPadding((int)(5.0f * ratio), (int)(2.0f * ratio), (int)(5.0f * ratio), (int)(2.0f * ratio));
			BrowseTitleButton.setVisibility(View.VISIBLE);
			BrowseTitle.setVisibility(View.GONE);
			if (!dataStore.TidalIsRoot())
				BrowseTitleBackButton.setVisibility(View.VISIBLE);
			else
				BrowseTitleBackButton.setVisibility(View.GONE);
		}
		else if (CurrentSortType == DataStorageAndSorting.SortBy.kSortVeltabex) {
			BrowseTitleButton.setText(Output);
			BrowseTitleButton.setPadding((int)(5.0f * ratio), (int)(2.0f * ratio), (int)(5.0f * ratio), (int)(2.0f * ratio));
			BrowseTitleButton.setVisibility(View.VISIBLE);
			BrowseTitle.setVisibility(View.GONE);
			if (!dataStore.VeltabexIsRoot())
				BrowseTitleBackButton.setVisibility(View.VISIBLE);
			else
				BrowseTitleBackButton.setVisibility(View.GONE);
		}
		else {
			BrowseTitle.setText(Output);
			BrowseTitle.setVisibility(View.VISIBLE);
			BrowseTitleButton.setVisibility(View.GONE);
			BrowseTitleBackButton.setVisibility(View.GONE);
		}
		// Read from the plain label, which the button branches do not write. In those sorts the
		// base therefore keeps the last plain-label title.
		strTitle = BrowseTitle.getText().toString();
	}
	
	/**
	 * Handles only the back key, and only for folder or login-based browsing below the root. It
	 * pops one level in dataStore, looks up the mode stored for the new current ID, and reloads or
	 * switches the view. Returns false otherwise, leaving the key unhandled.
	 */
	public boolean OnKeyDown(int keyCode) {
		// Return to the parent folder
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (CurrentSortType == DataStorageAndSorting.SortBy.kSortUPNP) {
				if (!dataStore.UpnpIsRoot()) {
					dataStore.UpnpReturnParent();
					
					// UpnpIDMode stores a mode string for each visited container ID, and
					// Mode.getMode turns that string back into a Mode.
					DataStorageAndSorting.Mode nextMode = DataStorageAndSorting.Mode.getMode(dataStore.UpnpIDMode.getAsString(dataStore.UPnpCurrentID));
					DataStorageAndSorting.Mode currentMode = dataStore.getCurrentDisplayMode();
					//check if we are loading the same mode view
					if (nextMode == DataStorageAndSorting.Mode.kHeaderView) {
						// Same mode with a live adapter: clears any multi-selection and reloads in
						// place rather than building a new fragment.
						if ((nextMode == currentMode) && (headerViewController != null) && (headerViewController.getListAdapter() != null))
						{
							//then reload the data 
							headerViewController.ResetSelection();
							((HeaderViewAdapter)headerViewController.getListAdapter()).reloadData();
						}
						else
							loadHeaderView();
						handled = true;
					}
					else {
						// Any mode other than header goes to the album grid; the song list is
						// never a target of back navigation.
						if ((nextMode == currentMode) && (albumViewController != null) && (albumViewController.getGridAdapter() != null))
						{
							//then reload the data 
							albumViewController.ResetSelection();
							albumViewController.getGridAdapter().reloadData();
						}
						else
							loadAlbumView();
						handled = true;
					}
				}
			}
			else if (CurrentSortType == DataStorageAndSorting.SortBy.kSortTidal)
			{
				// Same steps, using TidalReturnParent, the TidalIDMode map and TidalCurrentID.
				if (!dataStore.TidalIsRoot()) {
					dataStore.TidalReturnParent();
					
					DataStorageAndSorting.Mode nextMode = DataStorageAndSorting.Mode.getMode(dataStore.TidalIDMode.getAsString(dataStore.TidalCurrentID));
					DataStorageAndSorting.Mode currentMode = dataStore.getCurrentDisplayMode();
					//check if we are loading the same mode view
					if (nextMode == DataStorageAndSorting.Mode.kHeaderView) {
						if ((nextMode == currentMode) && (headerViewController != null) && (headerViewController.getListAdapter() != null))
						{
							//then reload the data 
							headerViewController.ResetSelection();
							((HeaderViewAdapter)headerViewController.getListAdapter()).reloadData();
						}
						else
							loadHeaderView();
						handled = true;
					}
					else {
						if ((nextMode == currentMode) && (albumViewController != null) && (albumViewController.getGridAdapter() != null))
						{
							//then reload the data 
							albumViewController.ResetSelection();
							albumViewController.getGridAdapter().reloadData();
						}
						else
							loadAlbumView();
						handled = true;
					}
				}
			}
			else if (CurrentSortType == DataStorageAndSorting.SortBy.kSortVeltabex) {
				// Same steps again, using the Veltabex location stack and its stored modes.
				if (!dataStore.VeltabexIsRoot()) {
					dataStore.VeltabexReturnParent();
					
					DataStorageAndSorting.Mode nextMode = DataStorageAndSorting.Mode.getMode(dataStore.VeltabexIDMode.getAsString(dataStore.VeltabexCurrentID));
					DataStorageAndSorting.Mode currentMode = dataStore.getCurrentDisplayMode();
					//check if we are loading the same mode view
					if (nextMode == DataStorageAndSorting.Mode.kHeaderView) {
						if ((nextMode == currentMode) && (headerViewController != null) && (headerViewController.getListAdapter() != null))
						{
							//then reload the data 
							headerViewController.ResetSelection();
							((HeaderViewAdapter)headerViewController.getListAdapter()).reloadData();
						}
						else
							loadHeaderView();
						handled = true;
					}
					else {
						if ((nextMode == currentMode) && (albumViewController != null) && (albumViewController.getGridAdapter() != null))
						{
							//then reload the data 
							albumViewController.ResetSelection();
							albumViewController.getGridAdapter().reloadData();
						}
						else
							loadAlbumView();
						handled = true;
					}
				}
			}
		}
		
		return handled;
	}
	
	/**
	 * The thread field doubles as a busy flag. While a reload thread exists, further calls return
	 * at once.
	 */
	private Thread ReloadRadio = null;
	public void ReloadRadio() {
		if (ReloadRadio == null) {
			ReloadRadio = new Thread(new Runnable() {
				@Override
				public void run() {
					SyncRunnable actionRunnable = new SyncRunnable(MainWindowController.mainWindow, new SyncRunnableListener() {
						@Override
						public void onRunOnUIThread() {
							// Refreshes tab visibility. If radio is still the current sort, it
							// reloads the station list and then the album or header adapter; the
							// song list has no radio case.
							UpdateTab();
							if (CurrentSortType == DataStorageAndSorting.SortBy.kSortRadio) {
								dataStore.LoadStationList();
								DataStorageAndSorting.Mode DisplayMode = dataStore.getCurrentDisplayMode();
								if (DisplayMode == DataStorageAndSorting.Mode.kAlbum) {
									if ((albumViewController != null) && (albumViewController.getGridAdapter() != null)) {
										albumViewController.getGridAdapter().reloadData();
									}
								} else if (DisplayMode == DataStorageAndSorting.Mode.kHeaderView) {
									if ((headerViewController != null) && (headerViewController.getListAdapter() != null)) {
										((HeaderViewAdapter) headerViewController.getListAdapter()).reloadData();
									}
								}
							}
						}
					});
					// The field is cleared only after startOnUiAndWait returns, so calls made
					// before then are dropped rather than queued.
					actionRunnable.startOnUiAndWait();
					ReloadRadio = null;
				}
			});
			ReloadRadio.start();
		}
	}
	
	/**
	 * Same one-reload-at-a-time guard as ReloadRadio, for kSortTidal.
	 */
	private Thread ReloadTidal = null;
	public void ReloadTidal() {
		if (ReloadTidal == null) {
			ReloadTidal = new Thread(new Runnable() {
				@Override
				public void run() {
					SyncRunnable actionRunnable = new SyncRunnable(MainWindowController.mainWindow, new SyncRunnableListener() {
						@Override
						public void onRunOnUIThread() {
							// Dismisses the dialog tagged TIDALLogin if present, then reloads the
							// view recorded for the current TidalCurrentID, building a new
							// controller when none with an adapter exists.
							android.app.FragmentManager fragmentManager = MainWindowController.mainWindow.getFragmentManager();
							android.app.Fragment check = fragmentManager.findFragmentByTag("TIDALLogin");
							if (check != null)
							{
								((TidalLoginDialog) check).dismiss();
							}
							UpdateTab();
							if (CurrentSortType == DataStorageAndSorting.SortBy.kSortTidal) {
								DataStorageAndSorting.Mode currentMode = DataStorageAndSorting.Mode.getMode(dataStore.TidalIDMode.getAsString(dataStore.TidalCurrentID));
								if (currentMode == DataStorageAndSorting.Mode.kHeaderView) {
									if ((headerViewController != null) && (headerViewController.getListAdapter() != null)) {
										((HeaderViewAdapter) headerViewController.getListAdapter()).reloadData();
										headerViewController.loadPositionFromSP();
									}
									else
									{
							        	loadHeaderView();
									}
								} else {
									// The reuse branch restores the grid's scroll by casting the
									// album child's root view to TilingView.
									if ((albumViewController != null) && (albumViewController.getGridAdapter() != null)) {
										albumViewController.getGridAdapter().reloadData();
										((TilingView)albumViewController.getView()).loadPositionFromSP();
									}
									else
									{
						            	loadAlbumView();
									}
								}
							}
						}
					});
					actionRunnable.startOnUiAndWait();
					ReloadTidal = null;
				}
			});
			ReloadTidal.start();
		}
	}
	
	private Thread ReloadVeltabex = null;
	/**
	 * Same guarded pattern as ReloadTidal, for the VELTABEXLogin dialog and kSortVeltabex.
	 */
	public void ReloadVeltabex() {
		if (ReloadVeltabex == null) {
			ReloadVeltabex = new Thread(new Runnable() {
				@Override
				public void run() {
					SyncRunnable actionRunnable = new SyncRunnable(MainWindowController.mainWindow, new SyncRunnableListener() {
						@Override
						public void onRunOnUIThread() {
							android.app.FragmentManager fragmentManager = MainWindowController.mainWindow.getFragmentManager();
							android.app.Fragment check = fragmentManager.findFragmentByTag("VELTABEXLogin");
							if (check != null)
							{
								((VeltabexLoginDialog) check).dismiss();
							}
							UpdateTab();
							if (CurrentSortType == DataStorageAndSorting.SortBy.kSortVeltabex) {
								// This works the same way as the block above, using the Veltabex ID
								// and its stored mode.
								DataStorageAndSorting.Mode currentMode = DataStorageAndSorting.Mode.getMode(dataStore.VeltabexIDMode.getAsString(dataStore.VeltabexCurrentID));
								if (currentMode == DataStorageAndSorting.Mode.kHeaderView) {
									if ((headerViewController != null) && (headerViewController.getListAdapter() != null)) {
										((HeaderViewAdapter) headerViewController.getListAdapter()).reloadData();
										headerViewController.loadPositionFromSP();
									}
									else
									{
							        	loadHeaderView();
									}
								} else {
									if ((albumViewController != null) && (albumViewController.getGridAdapter() != null)) {
										albumViewController.getGridAdapter().reloadData();
										((TilingView)albumViewController.getView()).loadPositionFromSP();
									}
									else
									{
						            	loadAlbumView();
									}
								}
							}
						}
					});
					actionRunnable.startOnUiAndWait();
					ReloadVeltabex = null;
				}
			});
			ReloadVeltabex.start();
		}
	}
	
	/**
	 * Each load method calls this with false, so switching views always hides the bar.
	 */
	public void PopMultiSelectionOptions(boolean ShowBar) {
		if (ShowBar)
			MultiSel.setVisibility(View.VISIBLE);
		else
			MultiSel.setVisibility(View.GONE);
	}
	
	/**
	 * Passes the action code to the child that matches the display mode. If that controller is
	 * null, or the mode is unsorted, the click does nothing.
	 */
	public void PlayMuliSel(int PlayType) {
		DataStorageAndSorting.Mode DisplayMode = dataStore.getCurrentDisplayMode();
		switch (DisplayMode) {
		case kAlbum:
			if (albumViewController != null)
				albumViewController.PlayMultiSel(PlayType);
			break;
			
		case kAllSong:
			if (allSongViewController != null)
				allSongViewController.PlayMultiSel(PlayType);
			break;

		case kHeaderView:
			if (headerViewController != null)
				headerViewController.PlayMultiSel(PlayType);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Recomputes tab visibility. The six library tabs need valid data and database support, and
	 * composer also needs its setting. Last-modified needs valid data and support, folder needs a
	 * current server, and the radio, login-based and external-player tabs follow LuminController
	 * flags.
	 */
	public void UpdateTab()
	{	
		boolean IsVisible = false;
		if (dataStore.IsValidData() && dataStore.isSuportingDB())
		{
			IsVisible = true;
		}
		
		sortbysongbutton.setVisibility(IsVisible ? View.VISIBLE : View.GONE);
		sortbyalbumbutton.setVisibility(IsVisible ? View.VISIBLE : View.GONE);
		sortbyartistbutton.setVisibility(IsVisible ? View.VISIBLE : View.GONE);
		SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", Context.MODE_PRIVATE);
		int ComposerEnable = settings.getInt(SettingListAdapter.getKeyForSetting(4013), 0);
		// The composer setting wins: with ComposerEnable 0 the tab hides even when IsVisible is
		// true.
		sortbycomposerbutton.setVisibility((ComposerEnable == 0) ?  View.GONE : (IsVisible ? View.VISIBLE : View.GONE));
		sortbygenrebutton.setVisibility(IsVisible ? View.VISIBLE : View.GONE);
		sortbyyearbutton.setVisibility(IsVisible ? View.VISIBLE : View.GONE);
		LuminController Lumin = LuminController.getInstance();
		
		// The folder tab depends only on a current server, so it can show while the library tabs
		// are hidden.
		switchtoupnpmodebutton.setVisibility((Lumin.getCurrentServer() != null) ?  View.VISIBLE : View.GONE);
		sortbylastmodbutton.setVisibility((dataStore.IsValidData() && dataStore.IsSupportLastMod()) ?  View.VISIBLE : View.GONE); 
		
		switchtoradiomodebutton.setVisibility(Lumin.IsRadioSupported() ? View.VISIBLE : View.GONE);
		
		switchtoTidalmodebutton.setVisibility((Lumin.isTidalSupported() && Lumin.isTidalEnabled()) ? View.VISIBLE : View.GONE);
		switchtoQobuzmodebutton.setVisibility((Lumin.isVeltabexSupported() && Lumin.isVeltabexEnabled()) ? View.VISIBLE : View.GONE);
		
		switchtoSpotifymodebutton.setVisibility(Lumin.IsSpotifySupport() ? View.VISIBLE : View.GONE);
		
		// The divider shows when any tab group is visible, and hides only when the whole strip is
		// empty.
		dividerLine.setVisibility((IsVisible || (switchtoupnpmodebutton.getVisibility() == View.VISIBLE) || (sortbylastmodbutton.getVisibility() == View.VISIBLE)
				|| (switchtoradiomodebutton.getVisibility() == View.VISIBLE) || (switchtoTidalmodebutton.getVisibility() == View.VISIBLE) 
				|| (switchtoQobuzmodebutton.getVisibility() == View.VISIBLE) || (switchtoSpotifymodebutton.getVisibility() == View.VISIBLE)) ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Most methods branch on this field, while startSearch, saveViewMode, onAlbumSelected and
	 * getPositionKey read dataStore.getCurrentSorting(). setSortBy writes both in the same call.
	 */
	private DataStorageAndSorting.SortBy CurrentSortType = DataStorageAndSorting.SortBy.kUnsorted;
	/**
	 * Hides the spinner and marks the sort kUnsorted. UpdateSecondarySort relies on that marking
	 * to force a full re-apply.
	 */
	public void unloadAllView()
	{
		SetProgress(false);
		CurrentSortType = DataStorageAndSorting.SortBy.kUnsorted;
		setSortBy(CurrentSortType);
	}
	
	/**
	 * Unloads data in all three children and removes them in one transaction. The controller
	 * fields keep their references.
	 */
	public void unloadBrowseView() {
		//UnLoad all the data
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		if (allSongViewController != null) {
			allSongViewController.UnloadData();
			fragmentTransaction.remove(allSongViewController);
		}
		if (albumViewController != null) {
			albumViewController.UnloadData();
			fragmentTransaction.remove(albumViewController);
		}
		if (headerViewController != null) {
			headerViewController.UnloadData();
			fragmentTransaction.remove(headerViewController);
		}
		// One commit removes all three children together, so no intermediate state with only some
		// children removed is ever shown.
		fragmentTransaction.commit();
		//Then Reset the Title
		BrowseTitle.setText("");
		// The label is blanked first, so SetTitleText finds empty text and only re-applies the
		// offline prefix and styling to it.
		SetTitleText("");
	}
	
	/**
	 * Non-cancellable notice whose only button dismisses it. Needs an attached activity.
	 */
	public void ShowServerIsScanning() {
		// build and show a dialog telling the server is scanning
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle("");
		alertDialogBuilder.setMessage(MainWindowController.mainWindow.getResourcesString("ServerIsScanning")).setCancelable(false).setNegativeButton(MainWindowController.mainWindow.getResourcesString("OK"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Same dialog as ShowServerIsScanning, with the ServerBusy message.
	 */
	public void ShowServerBusy() {
		// build and show a dialog telling the server is busy
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle("");
		alertDialogBuilder.setMessage(MainWindowController.mainWindow.getResourcesString("ServerBusy")).setCancelable(false).setNegativeButton(MainWindowController.mainWindow.getResourcesString("OK"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Forwards the server UUID and new database path to the data store.
	 */
	public void Generateplist(String UUID, String NewDBPath) {
		if (dataStore != null)
			dataStore.Generateplist(UUID, NewDBPath);
	}
	
	/**
	 * Re-checks the composer setting: if composer is the current sort and has been switched off,
	 * moves to album; then refreshes the tabs.
	 */
	public void ReloadComposerTab() {
		// If composer is disabled fall back to album
		SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", Context.MODE_PRIVATE);
		int ComposerEnable = settings.getInt(SettingListAdapter.getKeyForSetting(4013), 0);
		if ((ComposerEnable == 0) && (CurrentSortType == DataStorageAndSorting.SortBy.kSortByComposer)){
			setSortBy(DataStorageAndSorting.SortBy.kSortByAlbum);
		}
		UpdateTab();
	}
	
	/**
	 * Acts only for artist, album-artist and composer sorts. For composer this switches the sort
	 * to one of the artist sorts.
	 */
	public void UpdateArtistSelect() {
		if ((CurrentSortType == DataStorageAndSorting.SortBy.kSortByAlbumArtist) || (CurrentSortType == DataStorageAndSorting.SortBy.kSortByArtist)
				|| (CurrentSortType == DataStorageAndSorting.SortBy.kSortByComposer))
		{
			ReloadArtistSelect();
		}
	}
	
	/**
	 * A grouping value of 0 (the default) selects album-artist, anything else selects artist, and
	 * each then loads the view mode saved for that sort.
	 */
	public void ReloadArtistSelect() {
		SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", Context.MODE_PRIVATE);
		// Check if it's grouping by artist or album artist
		int groupSong = settings.getInt(SettingListAdapter.getKeyForSetting(4011), 0);
		if (groupSong == 0){
			setSortBy(DataStorageAndSorting.SortBy.kSortByAlbumArtist);
			loadViewMode("ALBUM_ARTIST_VIEW_MODE");
		}
		else{
			setSortBy(DataStorageAndSorting.SortBy.kSortByArtist);
			loadViewMode("ARTIST_VIEW_MODE");
		}
	}
	
	public void UpdateSecondarySort() {
		if ((CurrentSortType == DataStorageAndSorting.SortBy.kSortByAlbumArtist) || (CurrentSortType == DataStorageAndSorting.SortBy.kSortByArtist)
				|| (CurrentSortType == DataStorageAndSorting.SortBy.kSortByComposer))
		{
			DataStorageAndSorting.SortBy ReloadSort = CurrentSortType;
			// Marking kUnsorted first makes the following setSortBy see a changed sort, so the
			// full tab, switchbar and title update runs for the same sort again.
			unloadAllView();
			setSortBy(ReloadSort);
		}
	}
	
	/**
	 * In-place find in the visible child. On a match it saves the string for this sort and sets
	 * state 2.
	 */
	public boolean FindSong(String Keystr)
	{
		boolean RetVal = false;
		DataStorageAndSorting.Mode DisplayMode = dataStore.getCurrentDisplayMode();
		switch (DisplayMode) {
		case kAlbum:
			if (albumViewController != null)
				RetVal = albumViewController.FindItem(Keystr);
			break;
			
		case kAllSong:
			if (allSongViewController != null)
				RetVal = allSongViewController.FindItem(Keystr);
			break;

		case kHeaderView:
			if (headerViewController != null)
				RetVal = headerViewController.FindItem(Keystr);
			break;

		default:
			break;
		}
		
		// A miss only turns the text red and leaves the search state as it was.
		if (!RetVal)
			FilterText.setTextColor(Color.RED);
		else { 
			SaveSearchString(Keystr);
			SearchState = 2;
		}
		return RetVal;
	}
	
	/**
	 * Applies a filter and returns whether it held. Folder and login-based sorts first run
	 * FilterUpnp, and radio runs FilterStationList. A null, empty or failed string resets state,
	 * turns the text red, reloads the visible adapter and returns false. Everything else goes on
	 * to dataStore.SearchFilter.
	 */
	private boolean SearchandReload(String SearchStr)
	{
		// For folder browsing, a null or empty string short-circuits before FilterUpnp is reached,
		// which is how SearchandReload(null) reloads without filtering.
		if (CurrentSortType == DataStorageAndSorting.SortBy.kSortUPNP) {
			if ((SearchStr == null) || SearchStr.isEmpty() ||!ServerDBHelper.getInstance(MainWindowController.mainWindow).FilterUpnp(SearchStr)) {
				SearchState = 0;
				FilterText.setTextColor(Color.RED);
				
				DataStorageAndSorting.Mode DisplayMode = dataStore.getCurrentDisplayMode();
				switch (DisplayMode) {	
				case kAlbum:
					// These branches use the controllers without a null check, so the child for
					// the current display mode must exist.
					if (albumViewController.getGridAdapter() != null)
					{
						albumViewController.getGridAdapter().reloadData();
					}
					break;

				case kHeaderView:
					if (((HeaderViewAdapter)headerViewController.getListAdapter()) != null)
					{
						((HeaderViewAdapter)headerViewController.getListAdapter()).reloadData();
					}
					break;

				default:
					break;
				}
				
				return false;
			}
		} else if (CurrentSortType == DataStorageAndSorting.SortBy.kSortTidal) {
			if ((SearchStr == null) || SearchStr.isEmpty() ||!ServerDBHelper.getInstance(MainWindowController.mainWindow).FilterUpnp(SearchStr)) {
				SearchState = 0;
				FilterText.setTextColor(Color.RED);
				
				DataStorageAndSorting.Mode DisplayMode = dataStore.getCurrentDisplayMode();
				switch (DisplayMode) {	
				case kAlbum:
					if (albumViewController.getGridAdapter() != null)
					{
						albumViewController.getGridAdapter().reloadData();
					}
					break;

				case kHeaderView:
					if (((HeaderViewAdapter)headerViewController.getListAdapter()) != null)
					{
						((HeaderViewAdapter)headerViewController.getListAdapter()).reloadData();
					}
					break;

				default:
					break;
				}
				
				return false;
			}
		} else if (CurrentSortType == DataStorageAndSorting.SortBy.kSortVeltabex) {
			if ((SearchStr == null) || SearchStr.isEmpty() ||!ServerDBHelper.getInstance(MainWindowController.mainWindow).FilterUpnp(SearchStr)) {
				SearchState = 0;
				FilterText.setTextColor(Color.RED);
				
				DataStorageAndSorting.Mode DisplayMode = dataStore.getCurrentDisplayMode();
				switch (DisplayMode) {	
				case kAlbum:
					if (albumViewController.getGridAdapter() != null)
					{
						albumViewController.getGridAdapter().reloadData();
					}
					break;

				case kHeaderView:
					if (((HeaderViewAdapter)headerViewController.getListAdapter()) != null)
					{
						((HeaderViewAdapter)headerViewController.getListAdapter()).reloadData();
					}
					break;

				default:
					break;
				}
				
				return false;
			}
		} else if (CurrentSortType == DataStorageAndSorting.SortBy.kSortRadio) {
			// Only the radio failure path also clears SearchString.
			if ((SearchStr == null) || SearchStr.isEmpty() ||!dataStore.FilterStationList(SearchStr)) {
				SearchState = 0;
				SearchString = "";
				FilterText.setTextColor(Color.RED);
				
				DataStorageAndSorting.Mode DisplayMode = dataStore.getCurrentDisplayMode();
				switch (DisplayMode) {	
				case kAlbum:
					if (albumViewController.getGridAdapter() != null)
					{
						albumViewController.getGridAdapter().reloadData();
					}
					break;

				case kHeaderView:
					if (((HeaderViewAdapter)headerViewController.getListAdapter()) != null)
					{
						((HeaderViewAdapter)headerViewController.getListAdapter()).reloadData();
					}
					break;

				default:
					break;
				}
				
				return false;
			}
		}
				
		boolean RetVal;
		// Library sorts reach this point directly; folder, radio and login-based sorts reach it
		// only after their own filter succeeded.
		if (dataStore.SearchFilter(SearchStr))
		{
			SearchState = 1;
			SearchString = SearchStr;
			
			DataStorageAndSorting.Mode DisplayMode = dataStore.getCurrentDisplayMode();
			switch (DisplayMode) {	
			case kAlbum:
				if (albumViewController.getGridAdapter() != null)
				{
					albumViewController.getGridAdapter().reloadData();
				}
				break;
					
			case kAllSong:
				if (((AllSongViewAdapter)allSongViewController.getListAdapter()) != null)
				{
					((AllSongViewAdapter)allSongViewController.getListAdapter()).reloadData();
				}
				break;

			case kHeaderView:
				if (((HeaderViewAdapter)headerViewController.getListAdapter()) != null)
				{
					((HeaderViewAdapter)headerViewController.getListAdapter()).reloadData();
				}
				break;

			default:
				break;
			}
			
			// LoadTheme reloads the current view a second time and resets the search icon and hint
			// after the filter is applied.
			LoadTheme();
			if ((CurrentSortType != DataStorageAndSorting.SortBy.kSortRadio) && (CurrentSortType != DataStorageAndSorting.SortBy.kSortUPNP)
					&& (CurrentSortType != DataStorageAndSorting.SortBy.kSortTidal) && (CurrentSortType != DataStorageAndSorting.SortBy.kSortVeltabex))
				SetTitleText(UpdateTitleAndFilter(CurrentSortType));
			RetVal = true;
			SaveSearchString(SearchStr);
		}
		else
		{
			SearchState = 0;
			FilterText.setTextColor(Color.RED);
			RetVal = false;
		}
		
		return RetVal;
	}
	
	/**
	 * Stores or removes the filter per library sort in the current server's preferences. Artist
	 * and album-artist share one key. Folder, radio, login-based and unsorted return without
	 * saving, and null or empty input removes the key.
	 */
	private void SaveSearchString(String SearchStr)
	{
		String SortType = "";
		switch(CurrentSortType)
		{
			case kSortByName:
				SortType = "SONG_BROWSE_SEARCH_INFO";
				break;
			case kSortByAlbum:
				SortType = "ALBUM_BROWSE_SEARCH_INFO";
				break;
			case kSortByYear:
				SortType = "YEAR_BROWSE_SEARCH_INFO";
				break;
			case kSortByGenre:
				SortType = "GENRE_BROWSE_SEARCH_INFO";
				break;
			case kSortByArtist:
			case kSortByAlbumArtist:
				SortType = "ARTIST_BROWSE_SEARCH_INFO";
				break;
			case kSortByComposer:
				SortType = "COMPOSER_BROWSE_SEARCH_INFO";
				break;
			case kSortByLastMod:
				SortType = "LAST_MOD_BROWSE_SEARCH_INFO";
				break;
			default:
				return;
		}			
		
		// save filter text
		SharedPreferences serverPref = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, Context.MODE_PRIVATE);
		// commit writes synchronously, so a LoadSearchString that follows at once sees the new
		// value.
		if ((SearchStr != null) && !SearchStr.isEmpty())
			serverPref.edit().putString(SortType, SearchStr).commit();
		else
			serverPref.edit().remove(SortType).commit();
	}
	
	/**
	 * Restores the saved filter for the current library sort into the box and runs it if asked and
	 * non-empty. Null checks allow calls before the view exists.
	 */
	public String LoadSearchString(boolean mStartSearch)
	{
		String SortType = "";
		switch(CurrentSortType)
		{
			case kSortByName:
				SortType = "SONG_BROWSE_SEARCH_INFO";
				break;
			case kSortByAlbum:
				SortType = "ALBUM_BROWSE_SEARCH_INFO";
				break;
			case kSortByYear:
				SortType = "YEAR_BROWSE_SEARCH_INFO";
				break;
			case kSortByGenre:
				SortType = "GENRE_BROWSE_SEARCH_INFO";
				break;
			case kSortByArtist:
			case kSortByAlbumArtist:
				SortType = "ARTIST_BROWSE_SEARCH_INFO";
				break;
			case kSortByComposer:
				SortType = "COMPOSER_BROWSE_SEARCH_INFO";
				break;
			case kSortByLastMod:
				SortType = "LAST_MOD_BROWSE_SEARCH_INFO";
				break;
			// Sorts without a saved filter get an empty box with every search button hidden.
			default:
				if (FilterTextCancel != null)
					FilterTextCancel.setVisibility(View.GONE);
		        if (FilterTextNext != null)
		        	FilterTextNext.setVisibility(View.GONE);
		        if (FilterTextPrev != null)
		        	FilterTextPrev.setVisibility(View.GONE);
		        if (FilterText != null)
		        {
		        	FilterText.setText("");
		        	FilterText.setTextColor(Color.GRAY);
		        }
		        
				return "";
		}
		
		// Load the filtered string
		String Dummy = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, Context.MODE_PRIVATE).getString(SortType, "");
		
		if (FilterTextCancel != null)
			FilterTextCancel.setVisibility((Dummy.isEmpty()) ? View.GONE : View.VISIBLE);
        if (FilterTextNext != null)
        	FilterTextNext.setVisibility(View.GONE);
        if (FilterTextPrev != null)
        	FilterTextPrev.setVisibility(View.GONE);
        if (FilterText != null)
        {
        	// setText fires the watcher. In search mode 1 with the field focused, this can also
        	// schedule a debounced find.
        	FilterText.setText(Dummy);
        	FilterText.setTextColor(Color.GRAY);
        }
        
		// An empty saved string never starts a search, even when mStartSearch is true.
		if (mStartSearch && !Dummy.isEmpty())
			startSearch(Dummy);
		return Dummy;
	}
	
	public static int GetSearchState()
	{
		return SearchState;
	}
	
	/**
	 * Never returns null, so callers may call isEmpty directly.
	 */
	public static String GetSearchString() {
		return ((SearchString == null) ? "" : SearchString);
	}
	
	/**
	 * Sets the shared static state, so it affects every instance.
	 */
	public void SetSearchState(int State)
	{
		SearchState = State;
	}
	
	/**
	 * Runs a search chosen by the sort in dataStore. Folder with server search on, or a
	 * login-based sort, opens a search location. Everything else, including folder with server
	 * search off, follows device search mode: 0 filters, 1 finds in place.
	 */
	public void startSearch(String searchStr) {
		DataStorageAndSorting.SortBy CurSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
		// Proceeds only for radio and the login-based sorts, or when a current server preferences
		// name is set; otherwise the call does nothing.
		if ((CurSort == DataStorageAndSorting.SortBy.kSortRadio) || (CurSort == DataStorageAndSorting.SortBy.kSortTidal) || (CurSort == DataStorageAndSorting.SortBy.kSortVeltabex)
				|| ((UPnP_Manager.CurrentServerData != null) && !UPnP_Manager.CurrentServerData.isEmpty()))
		{
			// Here the missing-key default is false, matching the hint and icon, so folder
			// browsing uses server search only when it was switched on.
			boolean UpnpSearch = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, Context.MODE_PRIVATE).getBoolean("SEARCH_ON_OFF_KEY", false);
			
			// Server search runs even for an empty string. The login-based sorts below skip empty
			// text.
			if ((CurSort == DataStorageAndSorting.SortBy.kSortUPNP) && UpnpSearch)
	        {
	        	FilterTextNext.setVisibility(View.GONE);
	        	FilterTextPrev.setVisibility(View.GONE);
	            SearchUPnp(searchStr);              
	            MainWindowController.mainWindow.KeyboardHide(FilterText);
	        }
			else if (CurSort == DataStorageAndSorting.SortBy.kSortTidal)
	        {
	        	FilterTextNext.setVisibility(View.GONE);
	        	FilterTextPrev.setVisibility(View.GONE);
	        	// Empty text only hides the keyboard; the current location is kept.
	        	if (searchStr.length() > 0)
	                SearchTidal(searchStr);              
	            MainWindowController.mainWindow.KeyboardHide(FilterText);
	        }
			else if (CurSort == DataStorageAndSorting.SortBy.kSortVeltabex)
	        {
	        	FilterTextNext.setVisibility(View.GONE);
	        	FilterTextPrev.setVisibility(View.GONE);
	        	if (searchStr.length() > 0)
	                SearchVeltabex(searchStr);              
	            MainWindowController.mainWindow.KeyboardHide(FilterText);
	        }
			else
			{
				SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", Context.MODE_PRIVATE);
				int searchMode = settings.getInt(SettingListAdapter.getKeyForSetting(4015), 0);
				// Filter mode turns empty text into null, so SearchandReload takes its clearing
				// path.
				if (searchMode ==  0)
				{
					FilterTextNext.setVisibility(View.GONE);
					FilterTextPrev.setVisibility(View.GONE);
					if (searchStr.length() <= 0){
						SearchandReload(null);
					}else{
						SearchandReload(searchStr);
					}						
					MainWindowController.mainWindow.KeyboardHide(FilterText);
					FilterText.clearFocus();
				}
				else
				{
					// Next and previous appear only after a match, and focus drops so the watcher
					// stops scheduling finds.
					if (FindSong(searchStr)) {
						FilterTextNext.setVisibility(View.VISIBLE);
						FilterTextPrev.setVisibility(View.VISIBLE);
						FilterText.clearFocus();
					}
					else
					{
						FilterTextNext.setVisibility(View.GONE);
						FilterTextPrev.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * Steps to the next match (true) or the previous one in the visible child. A miss turns the
	 * text red and keeps the state.
	 */
	public void FindAnother(boolean IsNext)
	{
		boolean RetVal = false;
		DataStorageAndSorting.Mode DisplayMode = dataStore.getCurrentDisplayMode();
		switch (DisplayMode) {
		case kAlbum:
			if (albumViewController != null)
				RetVal = albumViewController.FindAnother(IsNext);
			break;
			
		case kAllSong:
			if (allSongViewController != null)
				RetVal = allSongViewController.FindAnother(IsNext);
			break;

		case kHeaderView:
			if (headerViewController != null)
				RetVal = headerViewController.FindAnother(IsNext);
			break;

		default:
			break;
		}
		if (!RetVal)
		{
			FilterText.setTextColor(Color.RED);
		}
		else
		{
			SearchState = 2;
		}
	}
	
	/**
	 * Sets the icon beside the box and the hint for the current sort. With SearchNow it first
	 * clears the filter through SearchandReload(null), then searches the box text again.
	 */
	public void UpdateSearchFilter(boolean SearchNow) {
		// Load the search method
		SharedPreferences setting = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", Context.MODE_PRIVATE);
		int searchMode = setting.getInt(SettingListAdapter.getKeyForSetting(4015), 0);
		//UPnP treat seperately
		Boolean UpnpSearch = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, Context.MODE_PRIVATE).getBoolean("SEARCH_ON_OFF_KEY", false);

		// Switching on a null enum would throw, so a null sort is treated as kUnsorted.
		if (CurrentSortType == null)
			CurrentSortType = DataStorageAndSorting.SortBy.kUnsorted;
        switch (CurrentSortType)
        {
            case kSortByName:
            	FilterTypeIcon.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_song));
                break;
            case kSortByAlbum:
            	FilterTypeIcon.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_album));
                break;
            case kSortByYear:
            	FilterTypeIcon.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_year));
                break;
            case kSortByGenre:
            	FilterTypeIcon.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_genre));
                break;
            case kSortByArtist:
            	FilterTypeIcon.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_artist));
                break;
            case kSortByAlbumArtist:
            	FilterTypeIcon.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_artist));
                break;
            case kSortByComposer:
            	FilterTypeIcon.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_composer));
                break;
            case kSortByLastMod:
            	FilterTypeIcon.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_latest_added));
                break;
            case kSortUPNP:
            	if (UpnpSearch)	{
            		FilterTypeIcon.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_search));
            	}
            	else{
            		FilterTypeIcon.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_folder));
            	}
                break;
            case kSortRadio:
            	FilterTypeIcon.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_radio));
                break;
            case kSortTidal:
            	FilterTypeIcon.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_tidal));
                break;
            case kSortVeltabex:
            	FilterTypeIcon.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_veltabex));
                break;
            default:
            	FilterTypeIcon.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_search));
                break;                    
        }
        
        // Folder with server search on, and the two login-based sorts, share the server-search
        // hint.
        if ((CurrentSortType == DataStorageAndSorting.SortBy.kSortUPNP) && (UpnpSearch)) {
        	FilterText.setHint(MainWindowController.mainWindow.getResourcesString("Upnpsearch"));
        }
        else if ((CurrentSortType == DataStorageAndSorting.SortBy.kSortTidal) || (CurrentSortType == DataStorageAndSorting.SortBy.kSortVeltabex)) {
        	FilterText.setHint(MainWindowController.mainWindow.getResourcesString("Upnpsearch"));
        }
        else {
        	// Search mode values other than 0 or 1 leave the previous hint in place.
        	if (searchMode == 0)
        		FilterText.setHint(MainWindowController.mainWindow.getResourcesString("filter"));
        	else if (searchMode == 1)
        		FilterText.setHint(MainWindowController.mainWindow.getResourcesString("search"));
        }
        
        // The filter is cleared first so the new search starts from unfiltered data.
        if (SearchNow)
        {
      	  SearchandReload(null);
      	  startSearch(FilterText.getText().toString());
        }
	}	

	/**
	 * Marks a location ID as a search result. The Search methods store the tag plus the text, and
	 * the Update methods test contains() to take their search branch. Searching "jazz" stores
	 * location "SearchItemjazz" titled "jazz".
	 */
	public static final String UPNPSearchTAG="SearchItem";
	/**
	 * Saves a view-mode code for the current sort: library sorts in the current server's
	 * preferences, radio in the renderer's.
	 */
	private void saveViewMode(int mode) {
		String key = "";
		boolean ForServer = true;
		SharedPreferences serSettings = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, Context.MODE_PRIVATE);
		SharedPreferences rendererSettings = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.RendererData, Context.MODE_PRIVATE);
		DataStorageAndSorting.SortBy currentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
		switch(currentSort)
		{
		case kSortByName:
			key = "NAME_VIEW_MODE";
			break;
		case kSortByAlbum:
			key = "ALBUM_VIEW_MODE";
			break;
		case kSortByYear:
			key = "YEAR_VIEW_MODE";
			break;
		case kSortByGenre:
			key = "GENRE_VIEW_MODE";
			break;
		case kSortByArtist:
			key = "ARTIST_VIEW_MODE";
			break;
		case kSortByAlbumArtist:
			key = "ALBUM_ARTIST_VIEW_MODE";
			break;
		case kSortByComposer:
			key = "COMPOSER_VIEW_MODE";
			break;
		case kSortByLastMod:
			key = "LAST_MOD_VIEW_MODE";
			break;
		case kSortRadio:
			key = "RADIO_VIEW_MODE";
			ForServer = false;
			break;
		default:
				break;
		}
		// commit writes synchronously, so loadViewMode reads the new code at once.
		if (ForServer)
			serSettings.edit().putInt(key, mode).commit();
		else
			rendererSettings.edit().putInt(key, mode).commit();
	}
	
	/**
	 * Loads the view saved for a sort key: 0 album grid (the default), 1 song list (the default
	 * for names), 2 header list. Any other value loads nothing.
	 */
	public void loadViewMode(String sort) {
			int mode = 0;
			//set default view mode as album art view
			if("NAME_VIEW_MODE" == sort) {
				// song view is the default for sort by name
				mode = 1;
			} 
			// Radio is the only key read from renderer preferences, matching the radio case in
			// saveViewMode.
			if (sort.equalsIgnoreCase("RADIO_VIEW_MODE"))
			{
				mode = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.RendererData, Context.MODE_PRIVATE)
						.getInt(sort, mode);
			}
			else if (sort.equalsIgnoreCase("TIDAL_VIEW_MODE"))
			{
				// With a current level of 0 or more, the store jumps to that level, and a header
				// mode there gives 2 while any other mode gives 0. A negative level keeps 0.
				if (dataStore.TidalGetCurrentLevel()>=0){
					dataStore.TidalJumptoLevel(dataStore.TidalGetCurrentLevel());
					DataStorageAndSorting.Mode currentMode = DataStorageAndSorting.Mode.getMode(dataStore.TidalIDMode.getAsString(dataStore.TidalCurrentID));
					if (currentMode == DataStorageAndSorting.Mode.kHeaderView){
						mode = 2;
					}
					else{
						mode = 0;
					}
				}
			}
			else if (sort.equalsIgnoreCase("VELTABEX_VIEW_MODE"))
			{
				if (dataStore.VeltabexGetCurrentLevel()>=0){
					dataStore.VeltabexJumptoLevel(dataStore.VeltabexGetCurrentLevel());
					DataStorageAndSorting.Mode currentMode = DataStorageAndSorting.Mode.getMode(dataStore.VeltabexIDMode.getAsString(dataStore.VeltabexCurrentID));
					if (currentMode == DataStorageAndSorting.Mode.kHeaderView){
						mode = 2;
					}
					else{
						mode = 0;
					}
				}
			}
			else
			{
				// A missing key falls back to the default computed above, so an unsaved
				// ALBUM_VIEW_MODE opens the album grid.
				mode = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, Context.MODE_PRIVATE)
						.getInt(sort, mode);
			}			
			// The chosen load method decides whether to reuse or rebuild the child.
			switch (mode) {
				case 0:
					loadAlbumView();
					break;
	
				case 1:	
					loadSongView();
					break;

				case 2:
					loadHeaderView();
					break;

				default:
					break;
			}		
	}
	
	/**
	 * Key under which the visible view saves its scroll position: a fixed name per library sort,
	 * or the current location ID for folder and login-based sorts. Radio and unsorted yield an
	 * empty string.
	 */
	public String getPositionKey() {
		String key = "";
		DataStorageAndSorting.SortBy currentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();

		if(DataStorageAndSorting.SortBy.kSortByName == currentSort) {
			key = "NAME_POSITION_INDEX";
		} else if (DataStorageAndSorting.SortBy.kSortByAlbum == currentSort) {
			key = "ALBUM_POSITION_INDEX";
		} else if (DataStorageAndSorting.SortBy.kSortByArtist == currentSort) {
			key = "ARTIST_POSITION_INDEX";
		} else if (DataStorageAndSorting.SortBy.kSortByAlbumArtist == currentSort) {
			key = "ALBUM_ARTIST_POSITION_INDEX";
		} else if (DataStorageAndSorting.SortBy.kSortByComposer == currentSort) {
			key = "COMPOSER_POSITION_INDEX";
		} else if (DataStorageAndSorting.SortBy.kSortByGenre == currentSort) {
			key = "GENRE_POSITION_INDEX";
		} else if (DataStorageAndSorting.SortBy.kSortByYear == currentSort) {
			key = "YEAR_POSITION_INDEX";
		} else if (DataStorageAndSorting.SortBy.kSortByLastMod == currentSort) {
			key = "LAST_MOD_POSITION_INDEX";
		}else if (DataStorageAndSorting.SortBy.kSortUPNP == currentSort) {
			key = dataStore.UPnpCurrentID;
		}else if (DataStorageAndSorting.SortBy.kSortTidal == currentSort) {
			key = dataStore.TidalCurrentID;
		}else if (DataStorageAndSorting.SortBy.kSortVeltabex == currentSort) {
			key = dataStore.VeltabexCurrentID;
		}
		return key;
	}
	
    private boolean ShowProgress = false;
	/**
	 * Stores the flag, then applies it on the UI thread and keeps the screen on while loading.
	 * Callable from any thread once the view exists.
	 */
	public void SetProgress(final boolean IsLoading)
	{
		ShowProgress = IsLoading;
		// The runnable reads the field when it runs, so after two quick calls both runnables apply
		// the later value.
		MainWindowController.mainWindow.runOnUiThread(new Runnable(){
			public void run(){
				 if (ShowProgress) {
					 BGProgress.setVisibility(View.VISIBLE);
					 MainWindowController.mainWindow.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				 }
				 else {
					 BGProgress.setVisibility(View.GONE);
					 MainWindowController.mainWindow.ResetScreenON();
				 }
			}
		});
	}
	
	public String getFilterText(){
		return FilterText.getText().toString();
	}
	
	/**
	 * Puts the text in the box and searches at once, without the debounce.
	 */
	public void SetSearch(String SearchStr) {
		FilterText.setText(SearchStr);
		startSearch(SearchStr);
	}
	
	/**
	 * Pushes a search location onto the folder stack and reloads the visible album or header view
	 * with the selection cleared. The song list is not handled.
	 */
	public void SearchUPnp(String SearchStr) {
		// time to set the search here
		dataStore.SaveUpnpCurrentLocation(UPNPSearchTAG + SearchStr, SearchStr);

		DataStorageAndSorting.Mode DisplayMode = dataStore.getCurrentDisplayMode();
		if (DisplayMode == DataStorageAndSorting.Mode.kAlbum) {
			albumViewController.ResetSelection();
			albumViewController.getGridAdapter().reloadData();
		} else if (DisplayMode == DataStorageAndSorting.Mode.kHeaderView) {
			headerViewController.ResetSelection();
			((HeaderViewAdapter) headerViewController.getListAdapter()).reloadData();
		}
	}
	
	/**
	 * Loads the current folder location and sets the title. An empty location means root "0".
	 * Search locations are titled with the localized search label and the text, and run a server
	 * search; folders browse their ID.
	 */
	public void UpdateuPnP() {
		// now update the title text
		if (offlineMode)
			return;
		
		String UPNPLocation = dataStore.UPnpCurrentID;
		if ((UPNPLocation == null) || (UPNPLocation.length() == 0))
			UPNPLocation = "0";

		// A location built by SearchUPnp carries the tag, so it runs a search rather than a
		// browse.
		if (UPNPLocation.contains(UPNPSearchTAG)) {
			SetTitleText(String.format("%s: %s", MainWindowController.mainWindow.getResourcesString("Upnpsearch"),
					dataStore.GetUpnpTitle(UPNPLocation)));
			ServerDBHelper.getInstance(MainWindowController.mainWindow).SearchThruUpnp(dataStore.GetUpnpTitle(UPNPLocation));
		} else {
			ServerDBHelper.getInstance(MainWindowController.mainWindow).BrowseThruUpnp(UPNPLocation);

			String Title;
			if (UPNPLocation == "0") {
				DeviceData Server = LuminController.getInstance().getCurrentServer();
				Title = Server.getFriendlyName();
			} else {
				Title = dataStore.GetUpnpTitle(UPNPLocation);
			}

			String SearchStr = GetSearchString();
			boolean IsFiltered = ((GetSearchState() == 1) && (SearchStr != null) && !SearchStr.isEmpty());
			if (IsFiltered)
				Title += " (" + MainWindowController.mainWindow.getResourcesString("Filtered") + ")";
			SetTitleText(Title);
		}
	}
	
	/**
	 * A container becomes the new folder location and returns true so the caller navigates into
	 * it. A track is queued on the playback thread and returns false.
	 */
	public boolean UPNPJump(MediaObject ItemDetail)
	{
		SearchState = 0;
		if (ItemDetail.IsContainer())
			dataStore.SaveUpnpCurrentLocation(ItemDetail.getObjectId(), ItemDetail.getTitle());
		else
		{
			// A device setting value of 1 queues without playing at once; any other value plays
			// now.
			SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", Context.MODE_PRIVATE);
			boolean SettingPlay = true;
			if (settings.getInt(SettingListAdapter.getKeyForSetting(4002), 0)==1)
			{
				SettingPlay = false;
			}
			// The DIDL goes through checkAndFixIP, and the values are copied into final locals
			// because the runnable runs later on the playback thread.
			final String[] DIDLs = {UPnP_Manager.checkAndFixIP(ItemDetail.getDIDL())};
			final boolean playNow = SettingPlay;
			// queue the item on the playback thread
			getPlaybackHandler().post(new Runnable() {
	           @Override
			  public void run() {
	        	   LuminController.getInstance().AddObjectsToQueue(DIDLs, -1, playNow);
			  }
			});

			return false;
		}
		
		return true;
	}
	
	/**
	 * Same as SearchUPnp, on the location stack kept through SaveTidalCurrentLocation.
	 */
	public void SearchTidal(String SearchStr) {
		// time to set the search here
		dataStore.SaveTidalCurrentLocation(UPNPSearchTAG + SearchStr, SearchStr);

		DataStorageAndSorting.Mode DisplayMode = dataStore.getCurrentDisplayMode();
		if (DisplayMode == DataStorageAndSorting.Mode.kAlbum) {
			albumViewController.ResetSelection();
			albumViewController.getGridAdapter().reloadData();
		} else if (DisplayMode == DataStorageAndSorting.Mode.kHeaderView) {
			headerViewController.ResetSelection();
			((HeaderViewAdapter) headerViewController.getListAdapter()).reloadData();
		}
	}
	
	/**
	 * An empty current ID becomes root "0" and is written back to TidalCurrentID, so later reads
	 * see root. Both branches request the listing for the location from mTidalManager; only the
	 * title differs.
	 */
	public void UpdateTidal() {
		String TidalLocation = dataStore.getCurrentTidalID();
		if ((TidalLocation == null) || (TidalLocation.length() == 0)){
			TidalLocation = "0";
			dataStore.TidalCurrentID = TidalLocation;
		}

		// Search locations get the search title before the listing request.
		if (TidalLocation.contains(UPNPSearchTAG)) {
			SetTitleText(String.format("%s: %s", MainWindowController.mainWindow.getResourcesString("Upnpsearch"),
					dataStore.GetTidalTitle(TidalLocation)));
			MainWindowController.mTidalManager.getArrayObjectForRoot(TidalLocation, 0, 0);
		} else {
			MainWindowController.mTidalManager.getArrayObjectForRoot(TidalLocation, 0, 0);

			String Title;
			if (TidalLocation == "0") {
				Title = "TIDAL";
			} else {
				Title = dataStore.GetTidalTitle(TidalLocation);
			}

			String SearchStr = GetSearchString();
			boolean IsFiltered = ((GetSearchState() == 1) && (SearchStr != null) && !SearchStr.isEmpty());
			if (IsFiltered)
				Title += " (" + MainWindowController.mainWindow.getResourcesString("Filtered") + ")";
			SetTitleText(Title);
		}
	}
	
	/**
	 * A non-track item becomes the new location and returns true. A track returns false and is
	 * queued unless a device setting equals 1; a second setting equal to 1 queues it without
	 * playing now.
	 */
	public boolean TidalJump(TidalAccessManager.TidalItem ItemDetail)
	{
		SearchState = 0;
		if (ItemDetail.ItemIDType != TidalAccessManager.Tidal_Type.kTidalTrack.toString())
			dataStore.SaveTidalCurrentLocation(ItemDetail.ItemPath, ItemDetail.ItemTitle);
		else
		{
			SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", Context.MODE_PRIVATE);
			// When this setting is 1, tapping a track neither queues nor navigates.
			if (settings.getInt(SettingListAdapter.getKeyForSetting(4001), 0) == 1)
				return false;
			boolean SettingPlay = true;
			if (settings.getInt(SettingListAdapter.getKeyForSetting(4002), 0)==1)
			{
				SettingPlay = false;
			}
			final String[] DIDLs = {ItemDetail.getSongDIDL()};
			final boolean playNow = SettingPlay;
			// queue the item on the playback thread
			getPlaybackHandler().post(new Runnable() {
	           @Override
			  public void run() {
	        	   LuminController.getInstance().AddObjectsToQueue(DIDLs, -1, playNow);
			  }
			});

			return false;
		}
		
		return true;
	}
	
	/**
	 * Same as SearchTidal, on the Veltabex location stack.
	 */
	public void SearchVeltabex(String SearchStr) {
		// time to set the search here
		dataStore.SaveVeltabexCurrentLocation(UPNPSearchTAG + SearchStr, SearchStr);

		DataStorageAndSorting.Mode DisplayMode = dataStore.getCurrentDisplayMode();
		if (DisplayMode == DataStorageAndSorting.Mode.kAlbum) {
			albumViewController.ResetSelection();
			albumViewController.getGridAdapter().reloadData();
		} else if (DisplayMode == DataStorageAndSorting.Mode.kHeaderView) {
			headerViewController.ResetSelection();
			((HeaderViewAdapter) headerViewController.getListAdapter()).reloadData();
		}
	}
	
	/**
	 * Same steps as UpdateTidal, using VeltabexCurrentID and mVeltabexManager, with "Veltabex" as
	 * the root title.
	 */
	public void UpdateVeltabex() {
		String VeltabexLocation = dataStore.getCurrentVeltabexID();
		if ((VeltabexLocation == null) || (VeltabexLocation.length() == 0)){
			VeltabexLocation = "0";
			dataStore.VeltabexCurrentID = VeltabexLocation;
		}

		if (VeltabexLocation.contains(UPNPSearchTAG)) {
			SetTitleText(String.format("%s: %s", MainWindowController.mainWindow.getResourcesString("Upnpsearch"),
					dataStore.GetVeltabexTitle(VeltabexLocation)));
			MainWindowController.mVeltabexManager.getArrayObjectForRoot(VeltabexLocation, 0, 0);
		} else {
			MainWindowController.mVeltabexManager.getArrayObjectForRoot(VeltabexLocation, 0, 0);

			String Title;
			if (VeltabexLocation == "0") {
				Title = "Veltabex";
			} else {
				Title = dataStore.GetVeltabexTitle(VeltabexLocation);
			}

			String SearchStr = GetSearchString();
			boolean IsFiltered = ((GetSearchState() == 1) && (SearchStr != null) && !SearchStr.isEmpty());
			if (IsFiltered)
				Title += " (" + MainWindowController.mainWindow.getResourcesString("Filtered") + ")";
			SetTitleText(Title);
		}
	}
	
	/**
	 * Same rules as TidalJump, for Veltabex items.
	 */
	public boolean VeltabexJump(VeltabexAccessManager.VeltabexItem ItemDetail)
	{
		SearchState = 0;
		if (ItemDetail.ItemIDType != VeltabexAccessManager.Veltabex_Type.kVeltabexTrack.toString())
			dataStore.SaveVeltabexCurrentLocation(ItemDetail.ItemPath, ItemDetail.ItemTitle);
		else
		{
			SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", Context.MODE_PRIVATE);
			if (settings.getInt(SettingListAdapter.getKeyForSetting(4001), 0) == 1)
				return false;
			boolean SettingPlay = true;
			if (settings.getInt(SettingListAdapter.getKeyForSetting(4002), 0)==1)
			{
				SettingPlay = false;
			}
			final String[] DIDLs = {ItemDetail.getSongDIDL()};
			final boolean playNow = SettingPlay;
			// queue the item on the playback thread
			getPlaybackHandler().post(new Runnable() {
	           @Override
			  public void run() {
	        	   LuminController.getInstance().AddObjectsToQueue(DIDLs, -1, playNow);
			  }
			});

			return false;
		}
		
		return true;
	}
}
