/*
 * Shows the browse screen's header list as a multi-choice ListView fragment backed by
 * HeaderViewAdapter, and picks its behaviour from the current sort held in the browse controller's
 * data store. On UPnP, Tidal and Veltabex rows, a tap either descends into a container or toggles
 * song checks, using a 200 ms window to tell single taps from double taps. A long press opens a
 * BrowseItemDialog placed near the touch point that the touch listener records. The scroll
 * position is saved to and restored from per-server shared preferences, and the fast-scroll look
 * follows the mode stored in FastScrollState. Checked rows feed PlayMultiSel, which gathers DIDL
 * strings and posts one playback command to the browse controller's playback handler.
 */
package streamplayer.browse;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.velvenia.LuminController;
import com.velrevo.platinum.MediaObject;

import java.util.ArrayList;

import streamplayer.browse.DataStorageAndSorting.SortBy;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;
import streamplayer.setting.SettingListAdapter;
import streamplayer.util.Utils;

public class HeaderViewController extends ListFragment {    
	/**
	 * Static, so it holds the dialog last created by any instance. LoadTheme re-themes it when it
	 * is set, and each long press that shows a dialog replaces it.
	 */
	public static BrowseItemDialog BrowseItemPopUp = null;
 	/**
 	 * Touch-down coordinates in list-view pixels, captured by the touch listener.
 	 * onLongListItemClick adds its offsets to these fields in place, and the next ACTION_DOWN
 	 * overwrites them.
 	 */
 	private float x;
 	private float y;
 	/**
 	 * Set on the first tap of a window and cleared by a double tap or by the delayed runnable. The
 	 * runnable applies the single-tap action only while this is still true.
 	 */
 	private boolean nonDoubleClick = true;
 	/**
 	 * Elapsed-realtime milliseconds of the tap that opened the current window. A value of 0 means
 	 * no window is open.
 	 */
 	private long LastClickTime = 0;
 	/**
 	 * Row of that opening tap. A second tap counts as a double tap only when it lands on the same
 	 * row.
 	 */
 	private int LastItemClicked = -1;
 	/**
 	 * Length of the double-tap window in ms. It is also the delay of the runnable that settles a
 	 * single tap.
 	 */
 	private final int DOUBLE_CLICK_TIMEOUT = 200;
	
	private final String TAG = getClass().getName();
	/**
	 * Clears the adapter's search highlight by calling FinditemPosition with a null key and -1,
	 * then redraws. FindItem and FindAnother post it 3 s after a match.
	 */
	private Runnable UnselectRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			((HeaderViewAdapter) getListAdapter()).FinditemPosition(null, -1);
			if (getView() != null)
				getView().invalidate();
			((HeaderViewAdapter) getListAdapter()).notifyDataSetChanged();
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
    {
		super.onActivityCreated(savedInstanceState);
    }
	/**
	 * Last mode applied by setScrollable. The initial -1 matches no setting, so the first real
	 * call always applies. Mode 2 is the one where FastScrollOut hides the thumb after scrolling
	 * stops.
	 */
	private int FastScrollState = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    // A new adapter is attached on every view creation, before the view is inflated, so
	    // getListAdapter is non-null for the listeners wired in onViewCreated.
	    HeaderViewAdapter adapter = new HeaderViewAdapter(getActivity());
	    setListAdapter(adapter);
		int layoutID;
		// The layout id is resolved by name at runtime from the main window's package rather than
		// through a compiled resource constant.
		layoutID = MainWindowController.mainWindow.getResources().getIdentifier("header_view", "layout", MainWindowController.mainWindow.getPackageName());
	    ListView RetView = (ListView) inflater.inflate(layoutID, container, false);
	    RetView.setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellColor)));
	    // Multiple-choice mode lets several song rows stay checked at once; PlayMultiSel later
	    // reads these checks.
	    RetView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    return RetView;
	}
	
	/**
	 * Posted 5 s after scrolling goes idle in mode 2. It turns the fast-scroll thumb off and
	 * leaves the plain scrollbar showing. It rechecks the mode because setScrollable may have
	 * changed it during the delay.
	 */
	private Runnable FastScrollOut = new Runnable()
	{
		@Override
		public void run()
		{
			// Without a view, getListView would throw, so a run after the view is destroyed does
			// nothing.
			if (getView() != null)
			if (FastScrollState == 2)
			{
				getListView().setFastScrollEnabled(false);
				getListView().setFastScrollAlwaysVisible(false);
				getListView().setVerticalScrollBarEnabled(true);
				getListView().setScrollbarFadingEnabled(false);
			}
		}
	};

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	    ListView lv = getListView();
	    
	    lv.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
	    lv.setVerticalScrollBarEnabled(true);
	    lv.setScrollbarFadingEnabled(false);
	    // The saved position is applied through a 100 ms post, so it lands after LoadTheme below
	    // has asked the adapter to reload.
	    loadPositionFromSP();
	    lv.setDividerHeight(0);
	    // The listener returns the detector's result. When that result is true the event is
	    // consumed, and the ListView's own handling does not see it.
	    GestureDetector gdt = new GestureDetector(getActivity(), new MyGestureDetector());
	    lv.setOnTouchListener(new View.OnTouchListener()
	    {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only ACTION_DOWN updates x and y, so a long press reports where the finger first
                // landed.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                	x = event.getX();
                	y = event.getY();
                }
                return gdt.onTouchEvent(event);
            }
        });

	    // onLongListItemClick always returns true, so a long press is consumed and never also
	    // fires a click.
	    lv.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener()
	    {
		    @Override
	        public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id)
	        {
	        	return onLongListItemClick(v, pos, id);
	        }
	    });

	    lv.setOnScrollListener(new AbsListView.OnScrollListener()
	    {
	        @Override
	        public void onScrollStateChanged(final AbsListView view, int scrollState)
	        {
	            // On going idle, the first visible row is saved. In mode 2, the thumb is also
	            // scheduled to hide after 5 s.
	            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
	            {
	                savePositionToSP();
	            	if (FastScrollState == 2)
	            		view.postDelayed(FastScrollOut, 5000);
	            }
	            // A finger-driven scroll saves the position and shows the thumb in every mode
	            // except 1, where setScrollable already keeps it always visible.
	            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
	            {
	                savePositionToSP();
		            if (FastScrollState != 1)
		            {
		            	view.setFastScrollEnabled(true);
		            	view.setFastScrollAlwaysVisible(true);
		            }
	        		// Removing the callback stops a hide posted by an earlier idle from firing in
	        		// the middle of this scroll.
	        		view.removeCallbacks(FastScrollOut);
	            }
	         
	        }
	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem,
	                int visibleItemCount, int totalItemCount) {
	        }
	    });	
	    LoadTheme();
	}
	
	/**
	 * Re-themes the shared popup if one exists, then reloads the list. The reload also reapplies
	 * the fast-scroll mode and the title.
	 */
	public void LoadTheme()
	{
		if (BrowseItemPopUp != null)
			BrowseItemPopUp.LoadTheme();
		reloadData();
	}
	
    /**
     * Does nothing without a view. Otherwise it clears checks, refreshes the selection UI,
     * re-attaches and reloads the adapter, reloads the search string when the search state is 0,
     * and reapplies the fast-scroll mode read from setting 4014 (default 0).
     */
    public void reloadData()
    {
    	if (getView() != null)
    	{
		    //Set Item Selection
	    	getListView().clearChoices();
		    // Calling this right after clearChoices reports zero checked rows, so the parent hides
		    // its multi-selection options and resets the title count.
		    UpdateSelection();
		    if ((HeaderViewAdapter) this.getListAdapter() != null)
		    {
		    	HeaderViewAdapter Tmp = (HeaderViewAdapter) this.getListAdapter();
		    	// The same adapter instance is set again, so the list is rebound to it before its
		    	// data reloads.
		    	setListAdapter(Tmp);
		    	Tmp.reloadData();

		    	if (BrowseViewController.GetSearchState() == 0)
				{
		    		MainWindowController.mainWindow.browseViewController.LoadSearchString(true);
				}
	    		SortBy CurrentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
	    		SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
	    		int setting = settings.getInt(SettingListAdapter.getKeyForSetting(4014), 0);
	    		// An empty list is always put in mode 1, whatever the stored setting says.
	    		if (Tmp.isEmpty())
	    			setting = 1;
	    		// The title is cleared for local sorts only. UPnP, Tidal and Veltabex keep their own
	    		// title.
	    		if (CurrentSort != SortBy.kSortUPNP && CurrentSort != SortBy.kSortTidal && CurrentSort != SortBy.kSortVeltabex)
	    			MainWindowController.mainWindow.browseViewController.SetTitleText("");

	    		// setScrollable returns early when the mode is unchanged, so repeated reloads with
	    		// the same setting leave the list untouched.
	    		setScrollable(setting);
	    		
	    	}
	    }

    }
        
    /**
     * Builds a BrowseItemDialog for the pressed row, placed at the touch point, with content
     * chosen by the current sort. Sorts other than the five handled here show nothing, but the
     * press is still consumed.
     */
    public boolean onLongListItemClick(View v, int position, long id)
    {
        // Offsets are in dp scaled by density. Example with density 2: full browse mode adds 160
        // px vertically and nothing horizontally; otherwise 520 px is added horizontally and 360
        // px vertically, since (80 + 100) × 2 = 360.
        float density = getResources().getDisplayMetrics().density;
    	float VertOff = 80 * density; //TOP HEADER -
    	float HorizOff = 0 * density; 
    	
    	if (!MainWindowController.mainWindow.IsFullBrowseMode())
    	{
    		HorizOff += 260 * density;
    		VertOff += 100 * density;
    	}
    	x += HorizOff;
    	y += VertOff;
    	SortBy CurrentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
    	FragmentManager fragmentManager = MainWindowController.mainWindow.browseViewController.getFragmentManager();
        // For UPnP, the object type string picks the dialog form. Tracks get the item form. Albums
        // and any other object first collect every child's DIDL through getChild, which pages
        // through the server before the dialog is shown.
        if (CurrentSort == SortBy.kSortUPNP)
        {
        	MediaObject obj = ((HeaderViewAdapter) getListAdapter()).getObject(position);
        	
        	if (obj.getObjectType().contains("musicTrack"))
	        {
	            BrowseItemPopUp = new BrowseItemDialog(x, y);
	            BrowseItemPopUp.SetItemInfo(obj, 4);
	            BrowseItemPopUp.show(fragmentManager, "BrowseItemPopUp");
	        }
	        else if (obj.getObjectType().contains("musicAlbum"))
	        {
	        	ArrayList<String> didls = getChild(obj.getObjectId());
	            BrowseItemPopUp = new BrowseItemDialog(x, y);
	            BrowseItemPopUp.SetAlbumItemInfo(obj, didls);
	            BrowseItemPopUp.show(fragmentManager, "BrowseItemPopUp");
	        	
	        }
	        else
	        {
	        	ArrayList<String> didls = getChild(obj.getObjectId());
	            BrowseItemPopUp = new BrowseItemDialog(x, y);
	            BrowseItemPopUp.SetAlbumItemInfo(obj, didls, 7);
	            BrowseItemPopUp.show(fragmentManager, "BrowseItemPopUp");
	        }
        }
        else if (CurrentSort == SortBy.kSortTidal)
        {
        	TidalAccessManager.TidalItem obj = ((HeaderViewAdapter) getListAdapter()).getTidalObject(position);
        	// Tidal rows with a null ItemIDType show no dialog. "Track" rows and all other rows
        	// get different item forms, and both forms receive the row position.
        	if (obj.ItemIDType != null)
            if (obj.ItemIDType.equals("Track"))
	        {
	            BrowseItemPopUp = new BrowseItemDialog(x, y);
	            BrowseItemPopUp.SetItemInfo(obj, 8, position);
	            BrowseItemPopUp.show(fragmentManager, "BrowseItemPopUp");
	        }
	        else
	        {
	        	BrowseItemPopUp = new BrowseItemDialog(x, y);
	            BrowseItemPopUp.SetItemInfo(obj, 9, position);
	            BrowseItemPopUp.show(fragmentManager, "BrowseItemPopUp");
	        }
	        
        }
        else if (CurrentSort == SortBy.kSortVeltabex)
        {
        	// Same split as Tidal, except the row position is not passed to the dialog.
        	VeltabexAccessManager.VeltabexItem obj = ((HeaderViewAdapter) getListAdapter()).getVeltabexObject(position);
        	if (obj.ItemIDType != null)
            if (obj.ItemIDType.equals("Track"))
	        {
	            BrowseItemPopUp = new BrowseItemDialog(x, y);
	            BrowseItemPopUp.SetItemInfo(obj, 10);
	            BrowseItemPopUp.show(fragmentManager, "BrowseItemPopUp");
	        }
	        else
	        {
	        	BrowseItemPopUp = new BrowseItemDialog(x, y);
	            BrowseItemPopUp.SetItemInfo(obj, 11);
	            BrowseItemPopUp.show(fragmentManager, "BrowseItemPopUp");
	        }
	        
        }
        else if (CurrentSort == SortBy.kSortRadio)
        {
	        BrowseItemPopUp = new BrowseItemDialog(x, y);
	        // Radio rows pass the row position as a string instead of an item object.
	        BrowseItemPopUp.SetItemInfo(Integer.toString(position), 3);
	    	BrowseItemPopUp.show(fragmentManager, "BrowseItemPopUp");
        }
        else if (CurrentSort == SortBy.kSortByAlbum)
        {
	        BrowseItemPopUp = new BrowseItemDialog(x, y);
	        // The id argument indexes the adapter's data row. Field 3 is read as the album ID and
	        // field 4 as the children ID. An empty album ID falls back to the item form built from
	        // the children ID.
	        String AlbumID = ((HeaderViewAdapter) getListAdapter()).getData((int) id).get(3);
	        String ChildrenID = ((HeaderViewAdapter) getListAdapter()).getData((int) id).get(4);
	        if (!"".equals(AlbumID))
	        	BrowseItemPopUp.SetAlbumItemInfo(AlbumID, ChildrenID);
	        else
	        	BrowseItemPopUp.SetItemInfo(ChildrenID, 1);
	    	BrowseItemPopUp.show(fragmentManager, "BrowseItemPopUp");
        }
        
        return true;
    }
	
    /**
     * Dispatches a tap by the current sort. For UPnP, Tidal and Veltabex, container rows are
     * unchecked and passed to the adapter's JumpThru method. Song rows either go through the
     * double-tap window or jump straight through, depending on setting 4001. Radio switches
     * station after 1 s. Every other sort hands the parent the album index that the adapter maps
     * from the row.
     */
    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) 
    {		
    	SortBy CurrentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();

    	if (CurrentSort == SortBy.kSortUPNP)
    	{
    		HeaderViewAdapter ptrAdapter = (HeaderViewAdapter) getListAdapter();
    		ListView ptrList = getListView();
    		
        	// The check that multiple-choice mode just applied to this row is undone before
        	// jumping through, so non-song rows never stay checked.
        	if (!ptrAdapter.IsUPNPItemSong(position))
        	{
        		ptrList.setItemChecked(position, false);
        		ptrAdapter.UPNPJumpThru(position);
        	}
        	else{
        		SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
        		// Only the value 1 enables the double-tap window. Any other value, including the
        		// default 0, takes the branch at the bottom that jumps through straight away.
        		if (settings.getInt(SettingListAdapter.getKeyForSetting(4001), 0) == 1)
        		{
    				final int Pos = position;
        			// The three click fields are read and written under the fragment's monitor
        			// here.
        			synchronized(this)
    				{
	        			long ClickTime = SystemClock.elapsedRealtime();
	        			// Example: a tap at t=1000 opens a window and posts a runnable for about
	        			// t=1200. A second tap on the same row at t=1150 is a double tap (150 <
	        			// 200): it jumps through and clears nonDoubleClick, so the pending
	        			// runnable only resets the fields.
	        			if (LastClickTime == 0)
	        			{
	        				LastClickTime = ClickTime;
	        				nonDoubleClick = true;
	        				LastItemClicked = position;
	        			}
	        			else
	        			{
		                    // Two taps exactly 200 ms apart do not count as a double tap, because
		                    // the test is strictly less than.
		                    if (ClickTime - LastClickTime < DOUBLE_CLICK_TIMEOUT && LastItemClicked == position)
		                    {
		                    	//Valid double click
		                		ptrList.setItemChecked(position, false);
		                		ptrAdapter.UPNPJumpThru(position);
		        				LastClickTime = 0;
		                        nonDoubleClick = false;
		                        return;
		                    }
		                    // This was a late tap or a tap on another row, so it starts a new
		                    // window. LastItemClicked becomes this row, so a third tap on it pairs with
		                    // it, and a new delayed runnable is posted below.
		                    LastClickTime = ClickTime;
		                    LastItemClicked = position;
	        			}
        			// Every tap that is not a double tap posts one runnable on the row view. When
        			// it fires, it applies the single-tap action only while nonDoubleClick is
        			// still true, then returns the window to idle.
        			v.postDelayed(new Runnable()
        			{
    		            @Override
    		            public void run() 
    		            {
    		            	if (nonDoubleClick)
    						{
    							//Not a double click
    							HeaderViewAdapter ptrAdapter = (HeaderViewAdapter) getListAdapter();
    							ListView ptrList = getListView();
    							
    							if (!ptrAdapter.IsUPNPItemSong(Pos))
    							{
    								ptrList.setItemChecked(Pos, false);
    								// Field 0 of the row's data is parsed as a count of the rows
    								// below it. Example: with a count of 3 and rows Pos+1..Pos+3
    								// checked, checked, unchecked, SetSong becomes true and all
    								// three are checked. If all three were already checked, they
    								// are all cleared.
    								int SongCount = Integer.parseInt(ptrAdapter.getData(Pos).get(0));
    								boolean SetSong = false;
    								int i;
    								for (i = 1; i <= SongCount; i++)
    								{
    									if (!ptrList.isItemChecked(Pos+i))
    									{
    										SetSong = true;
    										break;
    									}
    								}
    								for (i = 1; i <= SongCount; i++)
    									ptrList.setItemChecked( Pos+i, SetSong); 
    							}
    		            		// Runs for every single tap, so the parent's options and title
    		            		// count follow the check that the ListView made for this tap.
    		            		UpdateSelection();
    						}
    						// Resets the fields even after a double tap, leaving LastClickTime 0
    						// and LastItemClicked -1 for the next tap.
    						LastClickTime = 0;
                            nonDoubleClick = false;
	        				LastItemClicked = -1;
    		            }
    		        }, DOUBLE_CLICK_TIMEOUT);
    				}
        		}
        		else
        		{
            		// With the window disabled, a song tap is handled like a container tap: the
            		// row is unchecked and passed to UPNPJumpThru.
            		ptrList.setItemChecked(position, false);
            		ptrAdapter.UPNPJumpThru(position);
        		}
        	}
    	}
    	else if (CurrentSort == SortBy.kSortTidal)
    	{
    		HeaderViewAdapter ptrAdapter = (HeaderViewAdapter) getListAdapter();
    		ListView ptrList = getListView();
    		
        	// Tidal adds a playable check. A song that is not playable is only unchecked, with no
        	// jump and no selection change.
        	if (!ptrAdapter.IsTidalItemSong(position))
        	{
        		ptrList.setItemChecked(position, false);
        		ptrAdapter.TidalJumpThru(position);
        	}
        	else if (!ptrAdapter.IsTidalItemPlayable(position))
        	{
        		ptrList.setItemChecked(position, false);
        	}
        	else
        	{
        		SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
        		// Same double-tap window as the UPnP branch, using the Tidal jump and song checks.
        		if (settings.getInt(SettingListAdapter.getKeyForSetting(4001), 0) == 1)
        		{
    				final int Pos = position;
        			synchronized(this)
    				{
	        			long ClickTime = SystemClock.elapsedRealtime();
	        			if (LastClickTime == 0)
	        			{
	        				LastClickTime = ClickTime;
	        				nonDoubleClick = true;
	        				LastItemClicked = position;
	        			}
	        			else
	        			{
		                    if (ClickTime - LastClickTime < DOUBLE_CLICK_TIMEOUT && LastItemClicked == position)
		                    {
		                    	//Valid double click
		                		ptrList.setItemChecked(position, false);
		                		ptrAdapter.TidalJumpThru(position);
		        				LastClickTime = 0;
		                        nonDoubleClick = false;
		                        return;
		                    }
		                    LastClickTime = ClickTime;
		                    LastItemClicked = position;
	        			}
        			v.postDelayed(new Runnable()
        			{
    		            @Override
    		            public void run() 
    		            {
    		            	if (nonDoubleClick)
    						{
    							//Not a double click
    							HeaderViewAdapter ptrAdapter = (HeaderViewAdapter) getListAdapter();
    							ListView ptrList = getListView();
    							
    							if (!ptrAdapter.IsTidalItemSong(Pos))
    							{
    								ptrList.setItemChecked(Pos, false);
    								int SongCount = Integer.parseInt(ptrAdapter.getData(Pos).get(0));
    								boolean SetSong = false;
    								int i;
    								for (i = 1; i <= SongCount; i++)
    								{
    									if (!ptrList.isItemChecked(Pos+i))
    									{
    										SetSong = true;
    										break;
    									}
    								}
    								for (i = 1; i <= SongCount; i++)
    									ptrList.setItemChecked( Pos+i, SetSong); 
    							}
    		            		UpdateSelection();
    						}
    						LastClickTime = 0;
                            nonDoubleClick = false;
	        				LastItemClicked = -1;
    		            }
    		        }, DOUBLE_CLICK_TIMEOUT);
    				}
        		}
        		else
        		{
            		ptrList.setItemChecked(position, false);
            		ptrAdapter.TidalJumpThru(position);
        		}
        	}
    	}
    	else if (CurrentSort == SortBy.kSortVeltabex)
    	{
    		HeaderViewAdapter ptrAdapter = (HeaderViewAdapter) getListAdapter();
    		ListView ptrList = getListView();
    		
        	// Mirrors the Tidal branch, using the Veltabex song, playable and jump methods.
        	if (!ptrAdapter.IsVeltabexItemSong(position))
        	{
        		ptrList.setItemChecked(position, false);
        		ptrAdapter.VeltabexJumpThru(position);
        	}
        	else if (!ptrAdapter.IsVeltabexItemPlayable(position))
        	{
        		ptrList.setItemChecked(position, false);
        	}
        	else
        	{
        		SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
        		if (settings.getInt(SettingListAdapter.getKeyForSetting(4001), 0) == 1)
        		{
    				final int Pos = position;
        			synchronized(this)
    				{
	        			long ClickTime = SystemClock.elapsedRealtime();
	        			if (LastClickTime == 0)
	        			{
	        				LastClickTime = ClickTime;
	        				nonDoubleClick = true;
	        				LastItemClicked = position;
	        			}
	        			else
	        			{
		                    if (ClickTime - LastClickTime < DOUBLE_CLICK_TIMEOUT && LastItemClicked == position)
		                    {
		                    	//Valid double click
		                		ptrList.setItemChecked(position, false);
		                		ptrAdapter.VeltabexJumpThru(position);
		        				LastClickTime = 0;
		                        nonDoubleClick = false;
		                        return;
		                    }
		                    LastClickTime = ClickTime;
		                    LastItemClicked = position;
	        			}
        			v.postDelayed(new Runnable()
        			{
    		            @Override
    		            public void run() 
    		            {
    		            	if (nonDoubleClick)
    						{
    							//Not a double click
    							HeaderViewAdapter ptrAdapter = (HeaderViewAdapter) getListAdapter();
    							ListView ptrList = getListView();
    							
    							if (!ptrAdapter.IsVeltabexItemSong(Pos))
    							{
    								ptrList.setItemChecked(Pos, false);
    								int SongCount = Integer.parseInt(ptrAdapter.getData(Pos).get(0));
    								boolean SetSong = false;
    								int i;
    								for (i = 1; i <= SongCount; i++)
    								{
    									if (!ptrList.isItemChecked(Pos+i))
    									{
    										SetSong = true;
    										break;
    									}
    								}
    								for (i = 1; i <= SongCount; i++)
    									ptrList.setItemChecked( Pos+i, SetSong); 
    							}
    		            		UpdateSelection();
    						}
    						LastClickTime = 0;
                            nonDoubleClick = false;
	        				LastItemClicked = -1;
    		            }
    		        }, DOUBLE_CLICK_TIMEOUT);
    				}
        		}
        		else
        		{
            		ptrList.setItemChecked(position, false);
            		ptrAdapter.VeltabexJumpThru(position);
        		}
        	}
    	}
    	else if (CurrentSort == SortBy.kSortRadio)
    	{
	        //Switch Radio Station Here
	        final int RadioID = ((HeaderViewAdapter) getListAdapter()).GetRadioID(position);
	        // The Handler is bound to the current thread's looper. RadioID is read at tap time,
	        // and the switch runs 1 s later.
	        Handler handler = new Handler();
	        handler.postDelayed( new Runnable() {
	            @Override public void run() {
	    	    	LuminController.getInstance().SwitchRadioChannel(RadioID);
	            }
	        }, 1000 );
    	}
    	else
    	{
    		// The parent fragment is cast to BrowseViewController and receives the album index
    		// that the adapter maps from the tapped row.
    		BrowseViewController BrowseCtrller = (BrowseViewController) getParentFragment();
    		int TargetPos =  ((HeaderViewAdapter) getListAdapter()).GetAlbumfromposition(position);
    		BrowseCtrller.onAlbumSelected(TargetPos);
    	}
    }

    
    /**
     * Returns false when the fragment is not visible or the key has no match. On a match it
     * redraws and scrolls to the row after 50 ms. It also cancels any pending UnselectRunnable, so
     * the new highlight lasts a full 3 s.
     */
    public boolean FindItem(final String keystr)
    {
    	if (!isVisible()) return false;
    	
		// A negative result is treated as no match. With a null key and -1, the same method is
		// what UnselectRunnable uses to clear the highlight.
		final int ResultPosition = ((HeaderViewAdapter) getListAdapter()).FinditemPosition(keystr, 0);
		final ListView v = getListView();
		if (ResultPosition >= 0)
		{
			v.postDelayed(new Runnable()
			{
	            @Override
	            public void run() 
	            {
			    	v.removeCallbacks(UnselectRunnable);
			    	v.invalidate();
	    			getListView().invalidate();
	    			((BaseAdapter)getListAdapter()).notifyDataSetChanged();
					v.setSelection(ResultPosition);
					v.postDelayed(UnselectRunnable, 3000);
	            }
	        }, 50);

			return true;
		}
		else
		{
			// No Result
			return false;
		}
    }
    
    /**
     * Same scroll-and-highlight sequence as FindItem, but it asks the adapter for the next or
     * previous match according to IsNext. It checks only that an adapter is attached, not
     * visibility.
     */
    public boolean FindAnother(boolean IsNext)
    {
    	if (getListAdapter() == null) return false;
    	
    	final int ResultPosition = ((HeaderViewAdapter) getListAdapter()).FindAnother(IsNext);
		final ListView v = getListView();
		if (ResultPosition >= 0)
		{
			v.postDelayed(new Runnable()
			{
	            @Override
	            public void run() 
	            {
			    	v.removeCallbacks(UnselectRunnable);
			    	v.invalidate();
	    			getListView().invalidate();
	    			((BaseAdapter)getListAdapter()).notifyDataSetChanged();
					v.setSelection(ResultPosition);
					v.postDelayed(UnselectRunnable, 3000);
	            }
	        }, 50);

			return true;
		}
		else
		{
			// No Result
			return false;
		}
    }
    
    
    /**
     * Modes 0 and 1 keep the thumb always visible. Mode 2 enables it, keeps it always visible only
     * when Utils.isKitKat is true, and lets FastScrollOut hide it after idle. Any other value is
     * stored but changes nothing on the list.
     */
    public void setScrollable(int setting)
    {
    	if (getView() == null) return;
    	// Without a view the call returns before storing, so FastScrollState keeps its old value
    	// and a later call will still apply.
    	if (FastScrollState == setting) return;
    	
    	ListView Viewptr = getListView();        
        FastScrollState = setting;
        switch (setting)
        {
		case 0:
		case 1:
			Viewptr.setFastScrollEnabled(true);
			Viewptr.setFastScrollAlwaysVisible(true);
			break;
		case 2:
			Viewptr.setFastScrollEnabled(true);
			Viewptr.setFastScrollAlwaysVisible(Utils.isKitKat());
			break;
		default:
			break;
		}
    }
    
	/**
	 * Pages through server container id in pages of 30, collecting each object's DIDL, until the
	 * total from GetTotalMatchItem is reached or a page comes back null or empty. Example: a total
	 * of 70 gives offsets 0, 30 and 60, returning 30, 30 and 10 items.
	 */
	private ArrayList<String> getChild(String id)
	{
		int ChildrenCount = 0;
		ArrayList<String> didls = new ArrayList<String>();
		MediaObject[] BufObjArray = null;
		int RetCount = 0;
		ChildrenCount = LuminController.getInstance().GetTotalMatchItem(id);
		int i = 0, j = 0;
		while (i < ChildrenCount)
		{
			try
			{
				// Each page starts at offset i and asks for at most 30 objects.
				BufObjArray = LuminController.getInstance().BrowseServer(id, i, 30);
				if (BufObjArray == null || BufObjArray.length == 0)
					break;
				if (BufObjArray != null)
				{
					RetCount = BufObjArray.length;
					for (j = 0; j < RetCount; j++)
					{
						didls.add(BufObjArray[j].getDIDL());
					}
					Thread.sleep(50);
				}
				// Advancing by the count actually returned means a short page is requested again
				// from the right offset.
				i += RetCount;
			} catch (InterruptedException e)
			{
				e.printStackTrace();
				// An interrupted sleep returns null instead of a partial list. A total of 0
				// returns an empty list.
				didls = null;
				break;
			}
		}	
		return didls;
	}
    
	/**
	 * Restores the scroll row for every sort except radio and unsorted. It reads the parent's
	 * position key plus "_HEADER" from the preferences file named by
	 * UPnP_Manager.CurrentServerData.
	 */
	public void loadPositionFromSP()
	{
		SharedPreferences serSettings = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, 0);
		SortBy currentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
		if(currentSort == SortBy.kSortRadio || currentSort == SortBy.kUnsorted)
			return;
    	int tmpPos = 0;
		String key = MainWindowController.mainWindow.browseViewController.getPositionKey()+"_HEADER";
		// Name sort always starts at row 0. Album and the three remote sorts read back a stored
		// row index. Other sorts read back a string that the adapter's searchPosition maps to a
		// row.
		if(DataStorageAndSorting.SortBy.kSortByName == currentSort)
			tmpPos = 0;
		else if(DataStorageAndSorting.SortBy.kSortByAlbum == currentSort
    			|| currentSort == SortBy.kSortUPNP || currentSort == SortBy.kSortTidal || currentSort == SortBy.kSortVeltabex)
			tmpPos = serSettings.getInt(key, 0);
		else
		{
			String keyStr = serSettings.getString(key, "");
			tmpPos = ((HeaderViewAdapter)this.getListAdapter()).searchPosition(keyStr);
		}
		// Stored rather than applied at once; SafeSelection applies it through a 100 ms post.
		SelectionPos = tmpPos;
		if (getView() != null)
			getView().postDelayed(SafeSelection, 100);
		
	}
	
	/**
	 * Skips radio and unsorted, matching loadPositionFromSP. It writes two entries: the album
	 * index under the parent's plain position key, and a restore value under the "_HEADER" key in
	 * the form that loadPositionFromSP reads for the current sort.
	 */
	public void savePositionToSP()
	{
		SortBy currentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
    	if(currentSort == SortBy.kSortRadio || currentSort == SortBy.kUnsorted )
    		return;
        SharedPreferences  serSettings = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, 0);
     	String key = MainWindowController.mainWindow.browseViewController.getPositionKey()+"_HEADER";
		SharedPreferences.Editor editor = serSettings.edit();

		int index = getListView().getFirstVisiblePosition();
    	
		// The first visible row is mapped to an album index, which is stored under the parent's
		// key without the "_HEADER" suffix.
		int TargetPos = ((HeaderViewAdapter) getListAdapter()).GetAlbumfromposition(index);
		editor.putInt(MainWindowController.mainWindow.browseViewController.getPositionKey(), TargetPos);
		if (DataStorageAndSorting.SortBy.kSortByAlbum == currentSort
			|| currentSort == SortBy.kSortUPNP || currentSort == SortBy.kSortTidal || currentSort == SortBy.kSortVeltabex)
		{
			editor.putInt(key, index);
		}
		else
		{
		   // Other sorts store field 2 of the first visible row's data. If that row has no data,
		   // the string key keeps its previous value.
		   ArrayList<String> Dummy = ((HeaderViewAdapter)getListView().getAdapter()).getData(index );
		   if(Dummy != null)
			   editor.putString(key, Dummy.get(2));
		}
				
		// commit writes synchronously, and it runs at every idle and every touch-scroll start.
		editor.commit();

	}
	
	/**
	 * Empties the adapter and redraws. The ListView's checked positions are not touched here.
	 */
	public void UnloadData()
	{
		((HeaderViewAdapter) getListAdapter()).clearData();
		((HeaderViewAdapter) getListAdapter()).notifyDataSetChanged();
	}

	/**
	 * Target row for SafeSelection, written by loadPositionFromSP.
	 */
	private int SelectionPos = 0;
	/**
	 * Applies SelectionPos once both a view and an activity exist. If only the view exists, it
	 * retries every 100 ms. With no view it stops.
	 */
	private Runnable SafeSelection = new Runnable()
	{
		@Override
		public void run()
		{
			if (getView() != null && getActivity() != null)
				setSelection(SelectionPos);
			else if (getView() != null)
				getView().postDelayed(SafeSelection, 100);
			
		}
	};

	/**
	 * FastScrollState is reset to -1 before reapplying the saved mode, so setScrollable's equality
	 * shortcut cannot skip it and the list gets its fast-scroll flags again.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
    	int Dummy = FastScrollState;
    	FastScrollState = -1;
    	setScrollable(Dummy);
	}  
	
	/* Selection Related */
	
	public void clearChoices()
	{
		if (getView() != null && getListView() != null)
			getListView().clearChoices();
	}
	
    /**
     * Counts the checked rows and redraws the visible ones. It shows the parent's multi-selection
     * options when the count is non-zero and puts the count in the title.
     */
    private void UpdateSelection()
    {
    	BrowseViewController BrowseCtrller = (BrowseViewController) this.getParentFragment();
    	int SelectSongCount = 0;
    	if (getListView() != null)
    	{
    		SelectSongCount = getListView().getCheckedItemCount(); 
    		getListView().invalidateViews();
    	}
    	BrowseCtrller.PopMultiSelectionOptions(SelectSongCount != 0);
    	MainWindowController.mainWindow.browseViewController.SetTitleSelection(SelectSongCount);
    }

    public void ResetSelection()
    {
    	clearChoices();
    	UpdateSelection();
    }
    
    /**
     * Works only in UPnP sort. It checks every song row that is not already checked and leaves
     * container rows alone; any other sort returns unchanged.
     */
    public void SelectAll()
    {
    	if (MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting() != SortBy.kSortUPNP)
    		return;

    	ListView ptrList = getListView();
    	HeaderViewAdapter ptrAdapter = (HeaderViewAdapter) getListAdapter();
    	
    	if (getListView() != null && ptrAdapter != null)
    	{
        	for (int i = 0 ; i < ptrList.getCount(); i++)
        	{
        		if (ptrAdapter.IsUPNPItemSong(i) && !ptrList.isItemChecked(i))
        			ptrList.setItemChecked(i, true);
        	}
    	}
    }

    
    /**
     * Collects a DIDL for every checked row from the source that matches the current sort; UPnP
     * DIDLs pass through checkAndFixIP. PlayType 1 to 4 posts the matching LuminController call,
     * then the selection is reset. PlayType 5 selects all instead. Any other value, or an empty
     * collection, only resets the selection.
     */
    public void PlayMultiSel(int PlayType)
    {
       	if (getListView() != null)
        {
       		final SortBy CurrentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
       		MediaObject Song;
       		ArrayList<String> SongsToAdd = new ArrayList<String>();
        	SparseBooleanArray SelectSongs =  getListView().getCheckedItemPositions(); 
        	if (SelectSongs != null)
        	{
	        	for (int i = 0; i < SelectSongs.size(); i++) 
	        	{
	        		// The array can hold positions whose value is false, so only true entries are
	        		// collected. Keys come in ascending position order, which sets the DIDL order.
	        		if (SelectSongs.valueAt(i))
	        		{
	        			if (CurrentSort == SortBy.kSortTidal)
	        			{
	        				TidalAccessManager.TidalItem TidalSong;
	        				TidalSong = ((HeaderViewAdapter) getListAdapter()).getTidalObject(SelectSongs.keyAt(i));
		        			if (TidalSong != null)
		        				SongsToAdd.add(TidalSong.getSongDIDL());
	        			}
	        			else if (CurrentSort == SortBy.kSortVeltabex)
	        			{
	        				VeltabexAccessManager.VeltabexItem VeltabexSong;
	        				VeltabexSong = ((HeaderViewAdapter) getListAdapter()).getVeltabexObject(SelectSongs.keyAt(i));
		        			if (VeltabexSong != null)
		        				SongsToAdd.add(VeltabexSong.getSongDIDL());
	        			}
	        			else
	        			{
		        			Song = ((HeaderViewAdapter) getListAdapter()).getObject(SelectSongs.keyAt(i));
		        			if (Song != null)
		        				SongsToAdd.add(UPnP_Manager.checkAndFixIP(Song.getDIDL()));
	        			}
	        		}
	        	}
        	}
        	if (!SongsToAdd.isEmpty())
        	{
				// The array is final so that the posted runnable can capture it. The command runs
				// later on the playback handler, not in this call.
				final String[] DIDLs = new String[SongsToAdd.size()];
				SongsToAdd.toArray(DIDLs);         			

        		switch (PlayType)
        		{
        		case 1:
        			//Add to Play Now
        			MainWindowController.mainWindow.browseViewController.getPlaybackHandler().post(new Runnable()
    				{
						@Override
						public void run()
    					{
				    		LuminController.getInstance().PlayNow(DIDLs);
    					}
    				});
        			break;
        		case 2:
        			//Add to Play Next
        			MainWindowController.mainWindow.browseViewController.getPlaybackHandler().post(new Runnable()
    				{
						@Override
						public void run()
						{
				    		LuminController.getInstance().PlayNext(DIDLs);
						}
	    	    	});
        			break;
        		case 3:
        			//Add to Play Later
        			MainWindowController.mainWindow.browseViewController.getPlaybackHandler().post(new Runnable()
    				{
						@Override
						public void run()
						{
				    		LuminController.getInstance().PlayLater(DIDLs);
						}
	    	    	});
        			break;
        		case 4:
        			//Replace and Play
        			MainWindowController.mainWindow.browseViewController.getPlaybackHandler().post(new Runnable()
    				{
						@Override
						public void run()
						{
				    		LuminController.getInstance().ReplaceAndPlay(DIDLs);
						}
	    	    	});
        			break;
        		// Returns before ResetSelection so the new checks stay. It is reached only when at
        		// least one song was already checked, because the switch sits inside the non-empty
        		// test.
        		case 5:
        			SelectAll();
        			UpdateSelection();
        			return;
        		}
        	}
        	ResetSelection();
        }
    }
    
    
    /**
     * Redraws the visible rows 200 ms later, but only if a view exists when this is called.
     */
    public void ViewRefresh()
    {
    	if (getView() != null)
    	getView().postDelayed(new Runnable()
		{
            @Override
            public void run() 
            {
            	if (getListView() != null)
		  	    	getListView().invalidateViews();
            }
        }, 200);
    	
    }

}
