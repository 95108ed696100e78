/*
 * A bottom-anchored dialog fragment manages playlists stored as gzip-compressed, Java-serialized
 * string arrays in a storage folder, and pushes the current queue to two streaming services.
 * onViewCreated wires the views, then reloadData rebuilds the sorted file names into ItemList and
 * the list adapter. displayedItem maps a list position back to a name using the same filter, so
 * clicks, long-click menus and the Load check all depend on ItemList staying current. Saving
 * collects each queue item's DIDL string or service track id through LuminController. Service
 * lookups run on worker threads and post their confirmation dialogs back to the main looper, while
 * loading clears the queue and refills it in chunks posted to the playback handler.
 */
package streamplayer.playlist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velvenia.LuminController;
import com.velrevo.platinum.MediaObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import streamplayer.browse.VeltabexAccessManager;
import streamplayer.browse.TidalAccessManager;
import com.drataro.upnpcontroller.widget.AutoResizeTextView;
import streamplayer.common.SectionBaseAdapter;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import util.log.DisplayUtils;

/**
 * Pop-up that lists playlists saved as files in the playlist folder. It loads one into the queue
 * or saves the current queue, either locally or to TIDAL or Veltabex. The same text field holds
 * either a playlist name or, in search mode, a filter on the list.
 */
public class LoadSavePlaylistPopUp extends DialogFragment implements View.OnTouchListener, AdapterView.OnItemClickListener{
	/**
	 * Tag for Log calls; it is taken from the runtime class name, so a subclass would log under
	 * its own name.
	 */
	private final String TAG = this.getClass().getName();
	
	private Dialog customDialog;
	/**
	 * Folder name handed to DisplayUtils.getStorageFile; every read, write, rename and delete
	 * resolves files inside it, and each playlist's file name is also its displayed name.
	 */
	private final String playlistPath="PlayListFolder";
	/**
	 * Sorted file names from the last successful reloadData. The Load existence check and
	 * displayedItem read it, so it must be refreshed after a file is added, renamed or removed,
	 * which the save, rename and remove paths do.
	 */
	private String[] ItemList;
	/**
	 * True in search mode, where the text field filters the list instead of naming a playlist;
	 * only SearchButtonClick changes it.
	 */
	private Boolean filter=false;
	private EditText inputField;
	private ImageButton searchButton;
	
	/**
	 * Press feedback for the buttons: ACTION_DOWN darkens the background with a semi-transparent
	 * black overlay, and ACTION_UP sets a fully transparent filter, which shows the background
	 * unchanged. Returning false leaves the event unconsumed, so the views' own click handling and
	 * their OnClickListeners still run.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		if (view instanceof ImageButton){
			if (action == MotionEvent.ACTION_DOWN){
				((ImageButton) view).getBackground().setColorFilter(0x66000000,PorterDuff.Mode.OVERLAY);
			}else if (action == MotionEvent.ACTION_UP){
				((ImageButton) view).getBackground().setColorFilter(0x00ffffff,PorterDuff.Mode.OVERLAY);
			}
		}
		if (view instanceof Button){
			if (action == MotionEvent.ACTION_DOWN){
				((Button) view).getBackground().setColorFilter(0x66000000,PorterDuff.Mode.OVERLAY);
			}else if (action == MotionEvent.ACTION_UP){
				((Button) view).getBackground().setColorFilter(0x00ffffff,PorterDuff.Mode.OVERLAY);
			}
		}
        return false;
	}
	
	/**
	 * Tapping a row copies its name into the text field so Load or Save can act on it. In search
	 * mode this also changes the filter text, and the TextWatcher then reloads the list filtered
	 * by that full name.
	 */
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	inputField.setText(displayedItem(position));
    }
	
	/**
	 * Returns the name shown at the given list position, applying the same filter as reloadData.
	 */
	private String displayedItem(int position) {
		// The condition below must match reloadData's exactly, or positions would point at
		// different names. Example: ItemList {"jazz","pop","rock"} with search on and "o" typed
		// shows pop and rock, so position 1 returns rock.
		String filterString = inputField.getText().toString();
		int n = 0;
		for (String item : ItemList) {
			if (!(filter && filterString.length() > 0) || item.contains(filterString)) {
				if (n++ == position) return item;
			}
		}
		// Reached only when the position lies past the last visible row.
		return null;
	}
	
    /**
     * Builds a plain Dialog with the title feature removed. requestFeature must be called before
     * any content is added, and content is only added later, when the fragment sets the view
     * returned by onCreateView.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	customDialog= new Dialog(getActivity());
        customDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return customDialog;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
              Bundle savedInstanceState) {
    	// set windows position
    	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    	// Anchors the window to the bottom-left corner; y lifts it 30dp above the bottom edge, for
    	// example 60 pixels at density 2.0.
    	lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
		lp.x=0;
		lp.y=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
		getDialog().getWindow().setAttributes(lp);
		// Layouts and views are looked up by resource name through getIdentifier against the main
		// window's package, not through generated R constants.
		int layoutID = this.getResources().getIdentifier("load_save_playlist_dialog_new", "layout", MainWindowController.mainWindow.getPackageName());
		return inflater.inflate(layoutID, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	// searchButton and inputField are assigned before LoadTheme and reloadData because both
    	// methods use them.
    	searchButton=(ImageButton) getView().findViewById(getResources().getIdentifier("load_save_playlist_search", "id", MainWindowController.mainWindow.getPackageName()));
    	inputField = (EditText) getView().findViewById(getResources().getIdentifier("load_save_playlist_name", "id", MainWindowController.mainWindow.getPackageName()));
    	LoadTheme();
    	reloadData();
    	LuminController Lumin = LuminController.getInstance();
    	final ImageButton Tidalbutton = (ImageButton) getView().findViewById(getResources().getIdentifier("load_save_playlist_tidal", "id", MainWindowController.mainWindow.getPackageName()));
    	final ImageButton Qobuzbutton = (ImageButton) getView().findViewById(getResources().getIdentifier("load_save_playlist_veltabex", "id", MainWindowController.mainWindow.getPackageName()));
    	// The service buttons are made INVISIBLE rather than GONE, so they keep their space in the
    	// layout; each is shown only when the controller reports its service as both supported and
    	// enabled.
    	Tidalbutton.setVisibility(Lumin.isTidalSupported() && Lumin.isTidalEnabled() ? View.VISIBLE : View.INVISIBLE);
    	Qobuzbutton.setVisibility(Lumin.isVeltabexSupported() && Lumin.isVeltabexEnabled() ? View.VISIBLE : View.INVISIBLE);
    	ListView fileList=(ListView)getView().findViewById(getResources().getIdentifier("load_save_playlist_file_list", "id", MainWindowController.mainWindow.getPackageName()));
    	fileList.setOnItemClickListener(this);
    	fileList.setOnItemLongClickListener(onItemLongClick);
    	Button backbutton=(Button) getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("load_save_playlist_back_button", "id", MainWindowController.mainWindow.getPackageName()));
    	backbutton.setOnClickListener(new View.OnClickListener(){		
    		@Override
    		public void onClick(View view)
    		{
    			dismiss();
    		}
    	});
    	Button loadbutton=(Button) getView().findViewById(getResources().getIdentifier("load_save_playlist_load", "id", MainWindowController.mainWindow.getPackageName()));
    	loadbutton.setOnTouchListener(this);
    	// Load requires a non-empty name that is present in ItemList, then asks for confirmation
    	// because loading replaces the current queue.
    	loadbutton.setOnClickListener(new View.OnClickListener(){		
    		@Override
    		public void onClick(View v) {
    			// Hides the soft keyboard first so it does not cover the alert that follows.
    			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    			final String text=inputField.getText().toString();
    			if(text.length()==0){
    				AlertDialog.Builder ClearAlert = new AlertDialog.Builder(MainWindowController.mainWindow);
    				ClearAlert.setTitle("Load");
    				ClearAlert.setMessage("Please enter Playlist Name!");
    				ClearAlert.setCancelable(true);
    				ClearAlert.setNegativeButton(MainWindowController.mainWindow.getResourcesString("OK"),
    					new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog,int id) {
    						dialog.cancel();
    					}
    				});
    				ClearAlert.show();
    			}else{
    				// Exact, case-sensitive match against the names from the last reloadData, so a
    				// partial name or different letter case reports Playlist Not Found.
    				if (Arrays.asList(ItemList).contains(text)){
    					AlertDialog.Builder ClearAlert = new AlertDialog.Builder(MainWindowController.mainWindow);
	    				ClearAlert.setTitle("Load");
	    				ClearAlert.setMessage("Load \""+text+"\" and replace current playlist?");
	    				ClearAlert.setCancelable(true);
	    				ClearAlert.setPositiveButton(MainWindowController.mainWindow.getResourcesString("OK"),
	    					new DialogInterface.OnClickListener() {
	    					@Override
	    					public void onClick(DialogInterface dialog,int id) {
	    						// The popup closes right after the load starts; LoadPlaylistFrom
	    						// only posts the queue additions to the playback handler, so they
	    						// can still be running.
	    						LoadPlaylistFrom(text);
	    						dialog.cancel();
	    						dismiss();
	    					}
	    				});
	    				ClearAlert.setNegativeButton(MainWindowController.mainWindow.getResourcesString("Cancel"),
	    					new DialogInterface.OnClickListener() {
	    					@Override
	    					public void onClick(DialogInterface dialog,int id) {
	    						dialog.cancel();
	    					}
	    				});
	    				ClearAlert.show();
    				}else{
    					AlertDialog.Builder ClearAlert = new AlertDialog.Builder(MainWindowController.mainWindow);
	    				ClearAlert.setTitle("Load");
	    				ClearAlert.setMessage("Playlist Not Found!");
	    				ClearAlert.setCancelable(true);
	    				ClearAlert.setNegativeButton(MainWindowController.mainWindow.getResourcesString("OK"),
	    					new DialogInterface.OnClickListener() {
	    					@Override
	    					public void onClick(DialogInterface dialog,int id) {
	    						dialog.cancel();
	    					}
	    				});
	    				ClearAlert.show();
    				}
    			}
    		}
    	});
    	Button savebutton=(Button) getView().findViewById(getResources().getIdentifier("load_save_playlist_save", "id", MainWindowController.mainWindow.getPackageName()));
    	savebutton.setOnTouchListener(this);
    	savebutton.setOnClickListener(new View.OnClickListener(){		
    		@Override
    		public void onClick(View v) {
    			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    			final String text=inputField.getText().toString();
    			if(text.length()==0){
    				AlertDialog.Builder ClearAlert = new AlertDialog.Builder(MainWindowController.mainWindow);
    				ClearAlert.setTitle("Save");
    				ClearAlert.setMessage("Please enter Playlist Name!");
    				ClearAlert.setCancelable(true);
    				ClearAlert.setNegativeButton(MainWindowController.mainWindow.getResourcesString("OK"),
    					new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog,int id) {
    						dialog.cancel();
    					}
    				});
    				ClearAlert.show();
    			}else{
    				// No existence check is made here: once confirmed, saving under an existing
    				// name replaces that file.
    				AlertDialog.Builder ClearAlert = new AlertDialog.Builder(MainWindowController.mainWindow);
    				ClearAlert.setTitle("Save");
    				ClearAlert.setMessage("Save the current playlist as \""+text+"\"?");
    				ClearAlert.setCancelable(true);
    				ClearAlert.setPositiveButton(MainWindowController.mainWindow.getResourcesString("OK"),
    					new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog,int id) {
    						// On success the list is refreshed before dismissing; on failure only
    						// the alert closes, and the popup stays open with the name still
    						// typed.
    						if(SavePlaylistTo(text)){
    							reloadData();
    							dismiss();
    						}
    						dialog.cancel();
    					}
    				});
    				ClearAlert.setNegativeButton(MainWindowController.mainWindow.getResourcesString("Cancel"),
    					new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog,int id) {
    						dialog.cancel();
    					}
    				});
    				ClearAlert.show();
    			}
    		}
    	});
    	Tidalbutton.setOnTouchListener(this);
    	// The service buttons check only for an empty name; the save methods do their own
    	// collecting and confirming, and their return values are not used here.
    	Tidalbutton.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    			final String text=inputField.getText().toString();
    			if(text.length()==0){
    				AlertDialog.Builder ClearAlert = new AlertDialog.Builder(MainWindowController.mainWindow);
    				ClearAlert.setTitle("Save TIDAL");
    				ClearAlert.setMessage("Please enter Playlist Name!");
    				ClearAlert.setCancelable(true);
    				ClearAlert.setNegativeButton(MainWindowController.mainWindow.getResourcesString("OK"),
    					new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog,int id) {
    						dialog.cancel();
    					}
    				});
    				ClearAlert.show();
    			}else{
    				SavePlaylistToTidal(text);
    			}
    		}
		});
		Qobuzbutton.setOnTouchListener(this);
    	Qobuzbutton.setOnClickListener(new View.OnClickListener(){		
    		@Override
    		public void onClick(View v) {
    			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    			final String text=inputField.getText().toString();
    			if(text.length()==0){
    				AlertDialog.Builder ClearAlert = new AlertDialog.Builder(MainWindowController.mainWindow);
    				ClearAlert.setTitle("Save Veltabex");
    				ClearAlert.setMessage("Please enter Playlist Name!");
    				ClearAlert.setCancelable(true);
    				ClearAlert.setNegativeButton(MainWindowController.mainWindow.getResourcesString("OK"),
    					new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog,int id) {
    						dialog.cancel();
    					}
    				});
    				ClearAlert.show();
    			}else{
    				SavePlaylistToVeltabex(text);
    			}
    		}
    	});
    	// In search mode every edit rebuilds the list; outside search mode typing only sets the
    	// name and leaves the list alone.
    	inputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(filter){
					reloadData();
				}	
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}     
        });
    	searchButton.setOnClickListener(new View.OnClickListener(){		
			@Override
			public void onClick(View view) {
				SearchButtonClick();
			}
		});
    }
    
    /**
     * Toggles search mode. The darker 0x99 overlay keeps the search button visibly marked while
     * filtering, compared with the 0x66 tap feedback, and clearing the text drops any stale filter
     * or name.
     */
    protected void SearchButtonClick() {
    	if(filter){
    		filter=false;
    		inputField.setHint("Playlist Name");
    		searchButton.getBackground().setColorFilter(0x00ffffff,PorterDuff.Mode.OVERLAY);
    	}else{
    		filter=true;
    		inputField.setHint("Search");
    		searchButton.getBackground().setColorFilter(0x99000000,PorterDuff.Mode.OVERLAY);
    	}
    	// setText triggers the TextWatcher. When turning search on, filter is already true, so the
    	// list also reloads there; when turning it off the watcher skips, and the explicit
    	// reloadData below is what restores the full list.
    	inputField.setText("");
    	reloadData();
    }
    
    /**
     * Rebuilds ItemList, the adapter and the header from the folder. It requires the view to
     * exist, since the list and header are found through getView().
     */
    public void reloadData(){
    	File yourDir = DisplayUtils.getStorageFile(MainWindowController.mainWindow,playlistPath);
    	if(!yourDir.exists()){
    		// Creating the folder on first use lets list() return an empty array instead of null
    		// for a missing directory.
    		yourDir.mkdirs();
    	}
    	ListView fileList=(ListView)getView().findViewById(getResources().getIdentifier("load_save_playlist_file_list", "id", MainWindowController.mainWindow.getPackageName()));
    	// File.list returns null when the path is not a directory or cannot be read; then
    	// ItemList, the adapter and the header keep their previous state.
    	if(yourDir.list()!=null){
    		ItemList=yourDir.list().clone();
    		// String natural order is case-sensitive, so upper-case names sort before lower-case
    		// ones, e.g. "Zoo" before "apple"; displayedItem relies on this same order.
    		Arrays.sort(ItemList);
    		SectionBaseAdapter stringAdpt=new SectionBaseAdapter(MainWindowController.mainWindow);
    		String filterString = inputField.getText().toString();
    		for(String item : ItemList){
    			// Filtering is a case-sensitive substring test applied only with search on and
    			// non-empty text; an empty search shows every file.
    			if(filter && filterString.length()>0){
    				if(item.contains(filterString)) {
		    			stringAdpt.addItem(item);
    				}
    			}else{
    				stringAdpt.addItem(item);
		   		}
    		}
    		
    		AutoResizeTextView headertext=(AutoResizeTextView)getView().findViewById(getResources().getIdentifier("load_save_playlist_header", "id", MainWindowController.mainWindow.getPackageName()));
    		// An empty list shows a blank header without a filter and No Result under one;
    		// otherwise the header reads Saved Playlist, with (Filtered) appended while a filter
    		// is active.
    		if(stringAdpt.getCount() == 0){
    			if(filter && filterString.length()>0){
    				headertext.setText("No Result");
    			}else{
    				headertext.setText("");
    			}
    		}else{
    			if(filter && filterString.length()>0){
    				headertext.setText("Saved Playlist: (Filtered)");
    			}else{
    				headertext.setText("Saved Playlist:");
    			}
    		}
    		fileList.setAdapter(stringAdpt);
    	}
    }
    
    /**
     * Applies ThemeManager colors and icons to the popup's views. It must run after the view
     * exists and after inputField and searchButton are assigned.
     */
    public void LoadTheme(){
    	View mainView=getView().findViewById(getResources().getIdentifier("load_save_playlist_main", "id", MainWindowController.mainWindow.getPackageName()));
    	mainView.setBackgroundColor(ContextCompat.getColor(getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellColor)));
    	TextView titleText=(TextView)getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("load_save_playlist_title_text", "id", MainWindowController.mainWindow.getPackageName()));
        titleText.setBackgroundColor(ContextCompat.getColor(getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellColor)));
        titleText.setTextColor(ContextCompat.getColor(getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellTextFontColor)));
        titleText.setText("Load/Save Playlist");      
    	Button backbutton=(Button) getView().findViewById(MainWindowController.mainWindow.getResources().getIdentifier("load_save_playlist_back_button", "id", MainWindowController.mainWindow.getPackageName()));
    	AutoResizeTextView headertext=(AutoResizeTextView)getView().findViewById(getResources().getIdentifier("load_save_playlist_header", "id", MainWindowController.mainWindow.getPackageName()));
    	headertext.setBackgroundColor(ContextCompat.getColor(getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellColor)));
    	headertext.setTextColor(ContextCompat.getColor(getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellTextFontColor)));
    	int color = ContextCompat.getColor(getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellTextFontColor));
		Bitmap myBitmap = BitmapFactory.decodeResource(getResources(),ThemeManager.GetIconForTheme(ThemeManager.Icon.nav_icon_back));
		// output has the same size and config as the decoded icon. Each of its pixels is rebuilt
		// below: a source pixel with alpha 0x80 and theme color 0xFF112233 becomes 0x80112233, so
		// the icon's shape and soft edges survive while its hue becomes the text color.
		Bitmap output = Bitmap.createBitmap(myBitmap.getWidth(), myBitmap.getHeight(), myBitmap.getConfig());
		int pixelColor;
		int A,R,G,B;
		int height = myBitmap.getHeight();
		int width = myBitmap.getWidth();
		// tint the back icon with the theme text color, keeping its alpha
	    for (int y = 0; y < height; y++) {
	        for (int x = 0; x < width; x++) {
	            pixelColor = myBitmap.getPixel(x, y);
	            A=Color.alpha(pixelColor);
	            R=Color.red(color);
	            G=Color.green(color);
	            B=Color.blue(color);
	            output.setPixel(x, y, Color.argb(A, R, G, B));
	        }
	    }
		// setBackground exists from API 16 (JELLY_BEAN); older releases use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    backbutton.setBackground(new BitmapDrawable(getResources(), output));
		} else {
		    backbutton.setBackgroundDrawable(new BitmapDrawable(getResources(), output));
		}
    	Button loadbutton=(Button) getView().findViewById(getResources().getIdentifier("load_save_playlist_load", "id", MainWindowController.mainWindow.getPackageName()));
    	loadbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_bg));
    	loadbutton.setTextColor(ContextCompat.getColor(getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.QueueViewJumpToFontColor)));
    	loadbutton.setText("Load");
    	Button savebutton=(Button) getView().findViewById(getResources().getIdentifier("load_save_playlist_save", "id", MainWindowController.mainWindow.getPackageName()));
    	savebutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_bg));
    	savebutton.setTextColor(ContextCompat.getColor(getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.QueueViewJumpToFontColor)));
    	savebutton.setText("Save");
    	ImageButton Tidalbutton = (ImageButton) getView().findViewById(getResources().getIdentifier("load_save_playlist_tidal", "id", MainWindowController.mainWindow.getPackageName()));
    	Tidalbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_bg));
    	Tidalbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_tidal_rev));
    	ImageButton Qobuzbutton = (ImageButton) getView().findViewById(getResources().getIdentifier("load_save_playlist_veltabex", "id", MainWindowController.mainWindow.getPackageName()));
    	Qobuzbutton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_bg));
    	Qobuzbutton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_veltabex_rev));
    	searchButton.setBackgroundResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_bg));
    	searchButton.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_search_rev));
    	// The input field gets a drawn background, filled with the cell color and framed by a
    	// 2-pixel black border.
    	GradientDrawable gd = new GradientDrawable();
    	gd.setColor(ContextCompat.getColor(getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellColor)) );
    	gd.setStroke(2, 0xFF000000);
    	inputField.setBackground(gd);
    	inputField.setTextColor(ContextCompat.getColor(getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellTextFontColor)));
    	inputField.setGravity(Gravity.CENTER_VERTICAL);
    	// Zero top and bottom padding together with CENTER_VERTICAL keeps the text centred across
    	// the field's height.
    	inputField.setPadding(inputField.getPaddingLeft(), 0, inputField.getPaddingRight(), 0);
    	View topdividerView = getView().findViewById(getResources().getIdentifier("load_save_playlist_top_view", "id", MainWindowController.mainWindow.getPackageName()));
    	topdividerView.setBackgroundColor(ContextCompat.getColor(getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor)));
    	View dividerView = getView().findViewById(getResources().getIdentifier("load_save_playlist_bottom_view", "id", MainWindowController.mainWindow.getPackageName()));
    	dividerView.setBackgroundColor(ContextCompat.getColor(getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor)));
    	ListView fileList=(ListView)getView().findViewById(getResources().getIdentifier("load_save_playlist_file_list", "id", MainWindowController.mainWindow.getPackageName()));
    	fileList.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor))));
    	fileList.setDividerHeight(1);
    	fileList.setBackgroundColor(ContextCompat.getColor(getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellColor)));
    }
    
    /**
     * Sizes the window each time the fragment resumes: the width is the screen width in dp capped
     * at 500dp and converted back to pixels, and the height fills the parent. Example: 1080px at
     * density 3.0 is 360dp, kept, giving 1080px; 1600px at density 2.0 is 800dp, capped to 500dp,
     * giving 1000px.
     */
    @Override
    /*  Set dialog width & height when resumed */
    public void onResume() {
    	super.onResume();
    	final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    	float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
    	if (dpWidth > 500){
    		dpWidth = 500;
    	}
    	int wpixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpWidth, getResources().getDisplayMetrics());
    	getDialog().getWindow().setLayout(wpixels, ViewGroup.LayoutParams.MATCH_PARENT);
    	getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
    		@Override
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			// Back is consumed on both down and up but dismisses only on ACTION_DOWN, so one
    			// press closes the popup once; every other key is passed on.
    			boolean processed = true;
    			if (keyCode == KeyEvent.KEYCODE_BACK) {
    				if (event.getAction() == KeyEvent.ACTION_DOWN)
    					dismiss();
    			} else {
    				processed = false;
    			}
    			return processed;
    		}
    	});
    }
	
	/**
	 * Runs on any dismissal, from Back, the back button or a completed load or save. It pops the
	 * child back stack, asks browseViewController to drop the popup registered as "loadSavePopUp",
	 * and clears the queue view's reference so that a fresh instance is created next time.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		MainWindowController.mainWindow.browseViewController.dismissPopUp("loadSavePopUp");
		MainWindowController.mainWindow.queueViewController.loadSavePopUp=null;
	}
	
	/**
	 * Writes the current queue as one gzip-compressed, Java-serialized String[] of DIDL entries,
	 * the format LoadPlaylistFrom reads back. It returns true only when the file was written; an
	 * empty name or a null queue returns false without touching the folder.
	 */
	public boolean SavePlaylistTo(String filename){
		boolean result = false;
		if (filename == null || filename.length() == 0) return result;
		
		LuminController controller = LuminController.getInstance();
		// getCurrentPlaylist gives the queue's item ids; each is resolved to a MediaObject, and
		// its DIDL text is what gets stored.
		int[] id = controller.getCurrentPlaylist();
		if (id == null) return result;
		
		// Entries are packed from index 0. When the controller returns null for an item, that item
		// is skipped, and the unused slots at the end stay null in the written array.
		String[] didl = new String[id.length];
		int count = 0;
		for (int n : id){
			MediaObject item = controller.getPlaylistItem(n);
			if (item != null)
				didl[count++] = item.getDIDL();
		}
		
		try {
            File PlaylistDir=DisplayUtils.getStorageFile(MainWindowController.mainWindow, playlistPath);
            if(!PlaylistDir.exists()){
            	PlaylistDir.mkdirs();
            }
			// FileOutputStream replaces any file of that name. Closing through try-with-resources
			// shuts the chain from the outside in, which also writes the gzip trailer that makes
			// the file a complete gzip stream.
			try (ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(new File(PlaylistDir,filename))))) {
				oos.writeObject(didl);
				oos.flush();
			}
			result = true;
		}
		catch(Exception ex){
			Log.v(TAG, ex.getMessage());
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns true once the background lookup has started, not when the playlist has been saved;
	 * the later write reports no outcome. False means an empty name, a null queue, or no TIDAL
	 * tracks, the last also showing an error alert.
	 */
	public boolean SavePlaylistToTidal(final String filename){
		boolean result = false;
		if (filename == null || filename.length() == 0) return result;
		
		LuminController controller = LuminController.getInstance();
		int[] id = controller.getCurrentPlaylist();
		if (id == null) return result;

		final ArrayList<String> mylist = new ArrayList<>();
		for (int n : id) {
			MediaObject item = controller.getPlaylistItem(n);
			if (item != null && item.getItemURI().startsWith("tidal://")) {
				// the track id is the last non-empty path segment of the object id
				String[] pathItem = TextUtils.split(item.getObjectId(), "/");
				// Empty segments from leading, trailing or doubled slashes are dropped first.
				// Example: "tracks/album/12345/" splits to "tracks", "album", "12345", "" and
				// yields 12345.
				ArrayList<String> list = new ArrayList<>();
				for (String s : pathItem)
				{
					if (s != null && s.length() > 0)
						list.add(s);
				}
				pathItem = list.toArray(new String[list.size()]);
				if (pathItem.length > 0) {
					mylist.add(pathItem[pathItem.length-1]);
				}
			}
		}
		if (mylist.size() > 0) {
    		final String[] stringArray = new String[mylist.size()];
			mylist.toArray(stringArray);
    		// The playlist lookup runs off the main thread, and its result decides which prompt is
    		// posted back to the main looper, where the AlertDialogs are built and shown.
    		new Thread(new Runnable(){
    			public void run(){
    				final String playlistId=TidalAccessManager.GetPlaylistId(filename);
    				// A non-empty id means a playlist with this name already exists, so confirming
    				// clears it and adds the tracks; an empty id leads to creating a new playlist.
    				if(playlistId.length()>0){
	    				new Handler(Looper.getMainLooper()).post(new Runnable() {
	    					@Override                    
	    					public void run() {
					        	AlertDialog.Builder ClearAlert = new AlertDialog.Builder(MainWindowController.mainWindow);
			    				ClearAlert.setTitle("Save TIDAL");
			    				ClearAlert.setMessage("Save as \""+filename+"\" (overwrite existing)?");
			    				ClearAlert.setCancelable(true);
			    				ClearAlert.setPositiveButton(MainWindowController.mainWindow.getResourcesString("OK"),
			    					new DialogInterface.OnClickListener() {
			    					@Override
			    					public void onClick(DialogInterface dialog,
			    							int id) {
			    						// ClearPlaylist finishes before AddTrack starts because
			    						// both run in order on this single worker thread; the
			    						// popup is dismissed without waiting for either.
			    						new Thread(new Runnable(){
			    		        			public void run(){
			    		        				TidalAccessManager.ClearPlaylist(playlistId);
			    		        				TidalAccessManager.AddTrack(stringArray,playlistId);
			    		        			}
			    		                }).start();
			    						dismiss();
			    						dialog.cancel();
			    					}
			    				});
			    				ClearAlert.setNegativeButton(MainWindowController.mainWindow.getResourcesString("Cancel"),
			    					new DialogInterface.OnClickListener() {
			    					@Override
			    					public void onClick(DialogInterface dialog,
			    							int id) {
			    						dialog.cancel();
			    					}
			    				});
			    				ClearAlert.show();
			    				
	    					}
	                    });
	    			}else{
	    				new Handler(Looper.getMainLooper()).post(new Runnable() {
	    					@Override                    
	    					public void run() {
				            	AlertDialog.Builder ClearAlert = new AlertDialog.Builder(MainWindowController.mainWindow);
			    				ClearAlert.setTitle("Save TIDAL");
			    				ClearAlert.setMessage("Save the current playlist to TIDAL as \""+filename+"\"?");
			    				ClearAlert.setCancelable(true);
			    				ClearAlert.setPositiveButton(MainWindowController.mainWindow.getResourcesString("OK"),
			    					new DialogInterface.OnClickListener() {
			    					@Override
			    					public void onClick(DialogInterface dialog,
			    							int id) {
			    						new Thread(new Runnable(){
			    		        			public void run(){
			    		        				// The id returned by CreatePlaylist goes straight to
			    		        				// AddTrack on the same thread, so the tracks land in
			    		        				// the playlist just created.
			    		        				String newId=TidalAccessManager.CreatePlaylist(filename,"");
			    		        				TidalAccessManager.AddTrack(stringArray,newId);
			    		        			}
			    		                }).start();
			    						dismiss();
			    						dialog.cancel();
			    					}
			    				});
			    				ClearAlert.setNegativeButton(MainWindowController.mainWindow.getResourcesString("Cancel"),
			    					new DialogInterface.OnClickListener() {
			    					@Override
			    					public void onClick(DialogInterface dialog,
			    							int id) {
			    						dialog.cancel();
			    					}
			    				});
			    				ClearAlert.show();
			    			}
	                    });
	    			}
    			}
            }).start();
			result=true;
		}else{
			// Shown synchronously on the caller's thread, which for the button click is the main
			// thread.
			AlertDialog.Builder ClearAlert = new AlertDialog.Builder(MainWindowController.mainWindow);
			ClearAlert.setTitle("TIDAL Error");
			ClearAlert.setMessage("Playlist contains 0 TIDAL tracks");
			ClearAlert.setCancelable(true);
			ClearAlert.setNegativeButton(MainWindowController.mainWindow.getResourcesString("OK"),
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
			ClearAlert.show();
		}
		return result;
	}

	/**
	 * Collects the Veltabex track ids from the current queue. If there are none it shows an error at
	 * once and returns false.
	 */
	public boolean SavePlaylistToVeltabex(final String filename){
		boolean result = false;
		if (filename == null || filename.length() == 0) return result;

		LuminController controller = LuminController.getInstance();
		int[] id = controller.getCurrentPlaylist();
		if (id == null) return result;

		final ArrayList<String> mylist = new ArrayList<>();
		for (int n : id) {
			MediaObject item = controller.getPlaylistItem(n);
			if (item != null && item.getItemURI().startsWith("veltabex://")) {
				// the track id is the value of the first query parameter
				String[] idNum = TextUtils.split(item.getObjectId(), "\\?");
				// TextUtils.split takes a regular expression, hence the escaped question mark.
				// Example: "track?id=987&fmt=6" gives the query "id=987&fmt=6", whose first
				// argument with a value yields 987; object ids without a query are skipped.
				if (idNum.length > 1)
				{
					String[] argList = TextUtils.split(idNum[1],"&");
					for (String arg : argList)
					{
						// An argument without a value, like "flag", is passed over and the next
						// one tried; only the first value found per item is kept.
						String[] value = TextUtils.split(arg,"=");
						if (value.length > 1)
						{
							mylist.add(value[1]);
							break;
						}
					}
				}
			}
		}
		if (mylist.size() > 0) {
			final String[] stringArray = new String[mylist.size()];
			mylist.toArray(stringArray);
			// Same flow as the TIDAL path: lookup on a worker thread, prompt posted to the main
			// looper, write on a further worker thread.
			new Thread(new Runnable(){
				public void run(){
					final String playlistId=VeltabexAccessManager.GetPlaylistId(filename);
					// A non-empty id leads to the overwrite prompt and UpdatePlaylist; an empty id
					// leads to the create prompt and CreatePlaylist.
					if(playlistId.length()>0){
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override                    
							public void run() {
								AlertDialog.Builder ClearAlert = new AlertDialog.Builder(MainWindowController.mainWindow);
								ClearAlert.setTitle("Save Veltabex");
								ClearAlert.setMessage("Save as \""+filename+"\" (overwrite existing)?");
								ClearAlert.setCancelable(true);
								ClearAlert.setPositiveButton(MainWindowController.mainWindow.getResourcesString("OK"),
									new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										new Thread(new Runnable(){
											public void run(){
												// The service calls take the track ids as one
												// comma-separated string, e.g. {"987","654"} becomes
												// "987,654".
												String joinedText = TextUtils.join(",",stringArray);
												VeltabexAccessManager.UpdatePlaylist(playlistId,"","",joinedText);
											}
										}).start();
										dismiss();
										dialog.cancel();
									}
								});
								ClearAlert.setNegativeButton(MainWindowController.mainWindow.getResourcesString("Cancel"),
									new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
								ClearAlert.show();
							}
						});
					}else{
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override                    
							public void run() {
								AlertDialog.Builder ClearAlert = new AlertDialog.Builder(MainWindowController.mainWindow);
								ClearAlert.setTitle("Save Veltabex");
								ClearAlert.setMessage("Save the current playlist to Veltabex as \""+filename+"\"?");
								ClearAlert.setCancelable(true);
								ClearAlert.setPositiveButton(MainWindowController.mainWindow.getResourcesString("OK"),
									new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										new Thread(new Runnable(){
											public void run(){
												String joinedText = TextUtils.join(",",stringArray);
												VeltabexAccessManager.CreatePlaylist(filename,"",joinedText);
											}
										}).start();
										dismiss();
										dialog.cancel();
									}
								});
								ClearAlert.setNegativeButton(MainWindowController.mainWindow.getResourcesString("Cancel"),
									new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
								ClearAlert.show();
							}
						});
					}
				}
			}).start();
			// True here only means the lookup thread was started.
			result=true;
		}else{
			AlertDialog.Builder ClearAlert = new AlertDialog.Builder(MainWindowController.mainWindow);
			ClearAlert.setTitle("Veltabex Error");
			ClearAlert.setMessage("Playlist contains 0 Veltabex tracks");
			ClearAlert.setCancelable(true);
			ClearAlert.setNegativeButton(MainWindowController.mainWindow.getResourcesString("OK"),
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
			ClearAlert.show();
		}
		return result;
	}
	
	/**
	 * Reads back the String[] written by SavePlaylistTo, clears the queue and re-adds the entries.
	 * It returns true once all chunks are posted, not once they are added. A missing file, a
	 * corrupt stream or a different object type returns false, and since the read and cast come
	 * before ClearQueue, the queue is left untouched in those cases.
	 */
	public boolean LoadPlaylistFrom(String filename){
		try{
			File PlaylistDir=DisplayUtils.getStorageFile(MainWindowController.mainWindow,playlistPath);
			File f = new File(PlaylistDir,filename);
			FileInputStream fis = new FileInputStream(f);
			ObjectInputStream ois = null;
			try {
			ois = new ObjectInputStream(new GZIPInputStream(fis));
			String[] o = (String[]) ois.readObject();
			LuminController.getInstance().ClearQueue();
			int Start,End,Total;
			Total=o.length;
			// add the items to the queue in chunks of 10
			for (int i = 0; i < Total; i+=10){
				Start=i;
				// Total-i > 9 means at least ten entries remain. Example: 23 entries give the
				// chunks [0,10), [10,20) and [20,23).
				if(Total-i>9){
					End=i+10;
				}else{
					End=Total;
				}
				final String[] addList = Arrays.copyOfRange(o, Start, End);
				// Each chunk is posted to the playback handler, so the additions run in order on
				// that handler's looper after ClearQueue, which runs here directly.
				MainWindowController.mainWindow.browseViewController.getPlaybackHandler().post(new Runnable() {
					@Override
					public void run() {
						LuminController.getInstance().AddObjectsToQueue(addList, -1, false);
					}
				});
			}
  	     	return true;
			} finally {
				// Closing the ObjectInputStream also closes the gzip and file streams beneath it;
				// if its construction failed, the file stream is closed directly.
				if (ois != null) ois.close(); else fis.close();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Renames inside the playlist folder without overwriting: while the target exists, a counter
	 * is appended. With Mix and Mix_1 present, renaming to Mix yields Mix_2, and renaming a
	 * playlist to its own name gives Name_1. The result is File.renameTo's.
	 */
	public boolean renamePlaylist(String oldName, String newName){
		File playlistDir = DisplayUtils.getStorageFile(MainWindowController.mainWindow,playlistPath);
		File oldFile = new File(playlistDir,oldName);
		File newFile = new File(playlistDir,newName);
		int i = 0;
		while(newFile.exists()){
			newFile = new File(playlistDir,newName+"_"+ ++i);
		}
		return oldFile.renameTo(newFile);
	}
	
	/**
	 * Returns false when the file is absent or File.delete fails; the caller reloads the list only
	 * on true.
	 */
	public boolean removePlaylist(String filename) {
		File playlistDir = DisplayUtils.getStorageFile(MainWindowController.mainWindow, playlistPath);
		File file = new File(playlistDir, filename);
		return file.exists() ? file.delete() : false;
	}
	
	/**
	 * A long press opens a small menu for the pressed row with rename and remove. The name comes
	 * from displayedItem, so it stays correct under an active filter, and returning true consumes
	 * the press so onItemClick does not also fill the text field.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
			AlertDialog.Builder builder=new AlertDialog.Builder(MainWindowController.mainWindow);
			final String filename = displayedItem(position);
			builder.setTitle(filename);
			LayoutInflater inflater =MainWindowController.mainWindow.getLayoutInflater();
			int layoutID=getResources().getIdentifier("playlist_menu", "layout", MainWindowController.mainWindow.getPackageName());
			View layout=inflater.inflate(layoutID,null);
			final AutoResizeTextView rename=(AutoResizeTextView)layout.findViewById(getResources().getIdentifier("playlist_menu_rename", "id", MainWindowController.mainWindow.getPackageName()));
			final AutoResizeTextView remove=(AutoResizeTextView)layout.findViewById(getResources().getIdentifier("playlist_menu_remove", "id", MainWindowController.mainWindow.getPackageName()));               
			layout.setBackgroundColor(ContextCompat.getColor(LoadSavePlaylistPopUp.this.getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellColor)));
			rename.setTextColor(ContextCompat.getColor(LoadSavePlaylistPopUp.this.getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellTextFontColor)));
			remove.setTextColor(ContextCompat.getColor(LoadSavePlaylistPopUp.this.getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.SettingCellTextFontColor)));
			
			builder.setView(layout);
			final AlertDialog dialog = builder.show();
			
			rename.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The menu closes before the rename prompt opens, and the prompt is prefilled
					// with the current name.
					dialog.dismiss();
					AlertDialog.Builder renameDialog=new AlertDialog.Builder(MainWindowController.mainWindow);
					renameDialog.setTitle(MainWindowController.mainWindow.getResourcesString("NewPlaylistName")+" :"); 
					final EditText et = new EditText(MainWindowController.mainWindow);
					et.setText(filename);
					renameDialog.setView(et);          
					renameDialog.setPositiveButton(MainWindowController.mainWindow.getResourcesString("OK"), new DialogInterface.OnClickListener() { 
						@Override 
						public void onClick(DialogInterface dialog, int which) { 
							// The list reloads only if the rename succeeded; the new name can
							// carry a _n suffix added by renamePlaylist.
							if(renamePlaylist(filename,et.getText().toString())){
                        		reloadData();
                            }
						} 
					});
					renameDialog.setNegativeButton(MainWindowController.mainWindow.getResourcesString("Cancel"), new DialogInterface.OnClickListener() { 
						@Override 
						public void onClick(DialogInterface dialog, int which) { 
						} 
					});                                                 
					renameDialog.show();
				}
			});
			remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removal happens at once, with no confirmation step.
					dialog.dismiss();
					if(removePlaylist(filename)){
                		reloadData();
                    }
				}
			});
			return true;
		}
	};
}
