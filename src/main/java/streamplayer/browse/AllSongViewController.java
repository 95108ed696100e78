/*
 * Shows the server's song list, made of song rows and album header rows, in a multiple-choice list
 * that queues songs for playback, selects whole groups, finds entries and remembers its scroll
 * position for each sort. onCreateView inflates the list and attaches an AllSongViewAdapter.
 * onViewCreated then restores the saved position, wires the touch, long-press and scroll
 * listeners, and calls LoadTheme, which reloads the data. Every playback call is posted to the
 * browse controller's playback handler instead of running in the listener. The fields x and y
 * carry the last touch point to the long-press popup, FastScrollState carries the fast-scroll mode
 * between the scroll listener and setScrollable, and ScrollAlbumID carries the restored index to
 * ScrollRunnable.
 */
package streamplayer.browse;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseBooleanArray;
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

public class AllSongViewController extends ListFragment{
	/* Public Members */
	static public BrowseItemDialog BrowseItemPopUp=null;
	
	/* Private Members */
	private ListView AllSongList;
	/**
	 * Index that ScrollRunnable looks up through getDatawithID; it is set only through
	 * SetItemPosition, from the saved preference.
	 */
	private int ScrollAlbumID;
	/**
	 * Where the last ACTION_DOWN landed on the list; onLongListItemClick adds its offsets to these
	 * fields in place and places the popup there.
	 */
	private float x,y;
	/**
	 * Double-tap state: nonDoubleClick true means the delayed single-tap action may still run, and
	 * LastClickTime 0 means no tap is pending.
	 */
	private boolean nonDoubleClick = true;
	private long LastClickTime = 0;
	private int LastItemClicked = -1;
	/**
	 * In milliseconds; it is both the double-tap window and the delay before a single tap is acted
	 * on.
	 */
	private final int DOUBLE_CLICK_TIMEOUT = 200;
	private final String TAG = this.getClass().getName();
	/**
	 * Jumps the list to the restored index while keeping the current first row's pixel offset from
	 * the top.
	 */
	private Runnable ScrollRunnable = new Runnable() {
		public void run() {
			
			// Posted runnables can run after the view or activity is gone, so it returns early in
			// that case.
			if(getView()==null || getActivity() == null)
				return;
			
			int top = 0;
			View v = getListView().getChildAt(0);
			if(v != null)
				top = v.getTop();
			
			// Element 1 of the returned data is a row position; null means the index has no entry,
			// and nothing scrolls.
			ArrayList<String> ArrayItem = ((AllSongViewAdapter)getListAdapter()).getDatawithID(ScrollAlbumID);
			
			if(ArrayItem != null){
				int ItemPos = Integer.parseInt(ArrayItem.get(1));
	
				
				DataStorageAndSorting.SortBy currentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
				// In every sort except by name the index itself is added to the position, e.g.
				// element 1 of 40 with index 3 scrolls to row 43.
				if(SortBy.kSortByName != currentSort){
					ItemPos = ItemPos+ScrollAlbumID;
				}

				getListView().setSelectionFromTop(ItemPos, top);
			}
		}
	};
	/**
	 * Clears the find highlight by passing a null key to FinditemPosition and redraws; FindItem
	 * and FindAnother post it 3 s after a jump.
	 */
	private Runnable UnselectRunnable = new Runnable() {
		public void run() {
			if(getView() == null)
				return;

			((AllSongViewAdapter)getListAdapter()).FinditemPosition(null,-1);
			getListView().invalidate();
			((BaseAdapter)getListAdapter()).notifyDataSetChanged();
			
		}
	};
	/**
	 * -1 means no mode applied yet; otherwise it holds the last value given to setScrollable
	 * (setting 4014, normally 0, 1 or 2).
	 */
	private int FastScrollState = -1;
	
	/**
	 * Only in mode 2, turns fast scroll off and brings back the plain non-fading scrollbar; it is
	 * posted 5 s after scrolling stops and cancelled when a touch scroll starts.
	 */
	private Runnable FastScrollOut = new Runnable() {
	    public void run() {
	        if(getView() == null)
	            return;
	            
	        if(FastScrollState==2){
	            getListView().setFastScrollEnabled(false);
	            getListView().setFastScrollAlwaysVisible(false);
	            getListView().setVerticalScrollBarEnabled(true);
	            getListView().setScrollbarFadingEnabled(false);
	        }
	    }

	};
	
	/* -----Methods---- */
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		// Posted so it runs after the first layout, when getChildAt(0) can return a row.
		this.getListView().post(this.ScrollRunnable);
		getListView().setDrawSelectorOnTop(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    // The layout is looked up by name at runtime rather than through a generated constant.
	    int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("all_song_view", "layout", MainWindowController.mainWindow.getPackageName());
		AllSongList = (ListView)inflater.inflate(layoutID,container, false);
		
		AllSongList.setBackgroundColor(ContextCompat.getColor(getActivity(), ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellColor)));
		// Multiple-choice mode makes every tap toggle a row's checked state, which UpdateSelection
		// counts and click handling undoes for songs that are queued.
		AllSongList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		AllSongViewAdapter adapter = new AllSongViewAdapter(getActivity());
		setListAdapter(adapter);
		return AllSongList;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
		AllSongList.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		AllSongList.setVerticalScrollBarEnabled(true);
		AllSongList.setScrollbarFadingEnabled(false);
		
		// Relies on the adapter set in onCreateView; it restores the position before the scroll
		// listener below can save over it.
		loadPositionFromSP();
		AllSongList.setDividerHeight(0);
		
		AllSongList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the down point is recorded, and returning false lets the list still handle
				// the touch.
				if(event.getAction() == MotionEvent.ACTION_DOWN){		
					x = event.getX();
					y = event.getY();
				}
				return false;
			}
		});
		
		AllSongList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
					long id) {
				return onLongListItemClick(v, pos, id);
			}
		});
		AllSongList.setOnScrollListener(new AbsListView.OnScrollListener() {
		      public void onScrollStateChanged(AbsListView view, int scrollState) {
		    	  // When scrolling stops, the position is saved and, in mode 2, the fast-scroll
		    	  // thumb is scheduled to hide after 5 s.
		    	  if (scrollState == SCROLL_STATE_IDLE) {
		    		  savePositionToSP();
		    		  if(FastScrollState==2){
		    		      view.postDelayed(FastScrollOut, 5000);
		    		  }
		    	  }
		    	  // At the start of a touch scroll the thumb is shown again unless mode 1 already
		    	  // keeps it shown, and any pending hide is cancelled.
		    	  if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
		    		  savePositionToSP();
		    		  if(FastScrollState!=1){
		    		      view.setFastScrollEnabled(true);
		    		      view.setFastScrollAlwaysVisible(true);
		    		  }
		    		  view.removeCallbacks(FastScrollOut);
		    	  }
		      }

		      public void onScroll(AbsListView view, int firstVisibleItem, 
		    	       int visibleItemCount, int totalItemCount) {
		      }
		    }
		);
		
		LoadTheme();
	}
	
	/**
	 * Clears the checked rows, re-themes an open popup and reloads the list.
	 */
	public void LoadTheme(){
		if(this.getView() != null)
			this.getListView().clearChoices();
		
		if(BrowseItemPopUp != null){
			BrowseItemPopUp.LoadTheme();
		}
		
		reloadData();	
	}
	
	public void reloadData(){
	    if(getView()!=null){
	        getListView().clearChoices();
	        this.UpdateSelection();
	        if(getListAdapter()!=null){
	            AllSongViewAdapter Tmp = (AllSongViewAdapter)this.getListAdapter();
	            // Setting the same adapter again rebinds the list before the adapter reloads its
	            // data.
	            setListAdapter(Tmp);
	            Tmp.reloadData();
	            MainWindowController.mainWindow.browseViewController.SetTitleText("");
	            // A search state of 0 makes the browse controller reload its search string.
	            if(BrowseViewController.GetSearchState()==0)
	                MainWindowController.mainWindow.browseViewController.LoadSearchString(true);
	        }
	        MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
	        SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
	        // Setting 4014, with a default of 0, picks the fast-scroll mode; setScrollable ignores
	        // a value that is already in force.
	        int setting = settings.getInt(SettingListAdapter.getKeyForSetting(4014), 0);
	        if (getListView() == null)
	            setting = 1;
	        setScrollable(setting);
	    }
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		SharedPreferences settings;
		settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
		
		// Unless setting 4001 is 1, a single tap queues the row at once; with 1, a tap selects and
		// a double tap queues.
		if(settings.getInt(SettingListAdapter.getKeyForSetting(4001), 0)!=1)
			ChooseSong(position, id);
		else{
			final int Pos = position;

			synchronized (this) {
				long ClickTime = SystemClock.elapsedRealtime();
				// First tap: remember its time and row and mark the single-tap action as pending.
				if(LastClickTime == 0){
					LastClickTime = ClickTime;
					nonDoubleClick  = true;
					LastItemClicked = position;
				}
				else if(((ClickTime - LastClickTime) < DOUBLE_CLICK_TIMEOUT) && LastItemClicked == position){
					ChooseSong(position, id);
					LastClickTime = 0;
					nonDoubleClick  = false;
					return;
				}
				else{
					LastClickTime = ClickTime;
					LastItemClicked = position;
				}

				// Runs the single-tap action 200 ms later if no double tap has cleared
				// nonDoubleClick by then.
				v.postDelayed(new Runnable(){
					public void run(){
						if(nonDoubleClick){
							ListView l = getListView();
							AllSongViewAdapter RefAdapter = (AllSongViewAdapter)l.getAdapter();
							// On an album header the header's own check is undone, and element 0
							// of its data gives the song count for the rows below it. If any of
							// those rows is unchecked, all become checked, otherwise all are
							// cleared. With a header at 10 and a count of 3, rows 11 and 12
							// checked and 13 not, all three become checked.
							if(RefAdapter.getItemViewType(Pos) == AllSongViewAdapter.ALLSONGVIEW_TYPE_ALBUM){
								l.setItemChecked(Pos, false);

								int SongCount = Integer.parseInt(RefAdapter.getData(Pos).get(0));
								boolean SetSong = false;
								for(int i=1; i <= SongCount; i++){
									if(!l.isItemChecked(Pos+i)){
										SetSong = true;
										break;
									}
								}
								for(int i=1; i <= SongCount; i++)
									l.setItemChecked(Pos+i, SetSong);
							}
							UpdateSelection();
						}
						// Reset whichever way the tap ended so the next tap starts a fresh
						// sequence.
						LastClickTime	= 0;
						nonDoubleClick 	= false;
						LastItemClicked = -1;
					}
				}, DOUBLE_CLICK_TIMEOUT);		
			}
		}
	}
	
	/**
	 * Opens the item popup at the last touch point, moved 80 dp down and, outside full browse
	 * mode, a further 260 dp right and 100 dp down; at density 2 that is 520 px right and 360 px
	 * down.
	 */
	public boolean onLongListItemClick(View v, int position, long id) {
		FragmentManager fragmentManager = getFragmentManager();	
		float offX = 0;
		float offY = 80*getResources().getDisplayMetrics().density;
		
		if(!MainWindowController.mainWindow.IsFullBrowseMode()){
			offX += 260*getResources().getDisplayMetrics().density;
			offY += 100*getResources().getDisplayMetrics().density;
		}
		
		x += offX;
		y += offY;
		
		BrowseItemPopUp = new BrowseItemDialog(x,y);
		String ItemID = ((AllSongViewAdapter)getListAdapter()).getItem(position);
		// A row whose item id is not in the database is handled as a group: element 3 of its data
		// is the group id and element 4 its children ids, and the artist display is requested only
		// in the artist sort.
		if(ServerDBHelper.getInstance(MainWindowController.mainWindow).GetObjectfromID(ItemID) == null){		
			ItemID = ((AllSongViewAdapter)getListAdapter()).getDatawithID((int)id).get(3);
			String ChildrenID = ((AllSongViewAdapter)getListAdapter()).getDatawithID((int)id).get(4);
			SortBy CurrentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
			if(CurrentSort==SortBy.kSortByArtist)
				BrowseItemPopUp.SetRequestSongArtistDisplay();
			BrowseItemPopUp.SetAlbumItemInfo(ItemID,ChildrenID);
		}else{
			BrowseItemPopUp.SetItemInfo(ItemID,1);
		}
		
		BrowseItemPopUp.show(fragmentManager, "BrowseItemPopUp");
		return true;
	}
	
	/**
	 * Only stores the index; it takes effect the next time ScrollRunnable runs.
	 */
	public void SetItemPosition(int position) {
		ScrollAlbumID = position;
	}
	
	/**
	 * Queues the tapped row, or every resolvable child of a group row, then unchecks the row that
	 * the tap checked.
	 */
	private void ChooseSong(int Position, long id){
		String ItemData = ((AllSongViewAdapter)getListAdapter()).getItem(Position);

		MediaObject Song = ServerDBHelper.getInstance(MainWindowController.mainWindow).GetObjectfromID(ItemData);
		
		boolean SettingPlay = false;
		SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
		// The play flag given to AddObjectsToQueue is true unless setting 4002 is 1.
		if(settings.getInt(SettingListAdapter.getKeyForSetting(4002), 0)!=1)
			SettingPlay=true;	
		
		if(Song == null){
			ArrayList<String> SubSongsID = ((AllSongViewAdapter)getListAdapter()).getDatawithID((int)id);
			// Element 4 holds child ids separated by '|'; the -1 limit keeps empty trailing
			// pieces, so "a|b|" gives three ids, and ids not found in the database are skipped.
			String[] SubSongID = SubSongsID.get(4).split("\\|",-1);
			
			ArrayList<String> SongsToAdd = new ArrayList<String>();
			for(String child : SubSongID){
				Song = ServerDBHelper.getInstance(MainWindowController.mainWindow).GetObjectfromID(child);
				if(Song!=null)
					SongsToAdd.add(UPnP_Manager.checkAndFixIP(Song.getDIDL()));
			}
			final String[] DIDLs = new String[SongsToAdd.size()];
			SongsToAdd.toArray(DIDLs);
			final boolean play = SettingPlay;
			
			MainWindowController.mainWindow.browseViewController.getPlaybackHandler().post(new Runnable() {
				@Override
				public void run() {
					LuminController.getInstance().AddObjectsToQueue(DIDLs, -1, play);	
				}
			});
		}else{
			final String[] DIDLs = new String[]{UPnP_Manager.checkAndFixIP(Song.getDIDL())};
			final boolean play = SettingPlay;
			
			MainWindowController.mainWindow.browseViewController.getPlaybackHandler().post(new Runnable() {
				@Override
				public void run() {
					LuminController.getInstance().AddObjectsToQueue(DIDLs, -1, play);	
				}
			});
		}
			
		this.getListView().setItemChecked(Position, false);
	}
	
	/**
	 * Requires the parent fragment to be a BrowseViewController; it shows the multi-selection
	 * options when any row is checked and puts the count in the title.
	 */
	private void UpdateSelection(){
		BrowseViewController BrowseCtrller = (BrowseViewController)getParentFragment();
		int SelectSongCount = this.getListView().getCheckedItemCount();
		
		if(SelectSongCount!=0)
			BrowseCtrller.PopMultiSelectionOptions(true);
		else
			BrowseCtrller.PopMultiSelectionOptions(false);
		
		if(getListView() != null)
			this.getListView().invalidateViews();
		
		MainWindowController.mainWindow.browseViewController.SetTitleSelection(SelectSongCount);
	}
	
	/**
	 * Collects the DIDLs of the checked rows in ascending row order, skipping rows not found in
	 * the database, and posts them. Type 1 plays now, 2 next, 3 later, 4 replaces and plays, and 5
	 * extends the selection instead.
	 */
	public void PlayMultiSel(int PlayType) {
		
		if(this.getListView() != null){
			DataStorageAndSorting.SortBy CurrentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();	
			ArrayList<String> SongsToAdd = new ArrayList<String>();
			SparseBooleanArray SelectSongs = this.getListView().getCheckedItemPositions();
			
			if(SelectSongs != null){
				for(int i=0; i<SelectSongs.size() ;i++){
					// Rows that were checked and then unchecked stay in the array with a false
					// value.
					if(SelectSongs.valueAt(i)){
						String ItemData = ((AllSongViewAdapter)getListAdapter()).getItem(SelectSongs.keyAt(i));
						MediaObject Song = ServerDBHelper.getInstance(MainWindowController.mainWindow).GetObjectfromID(ItemData);
						
						// In the Tidal and Veltabex sorts the DIDL is queued as it is. Every other
						// sort passes it through checkAndFixIP first.
						if(CurrentSort==DataStorageAndSorting.SortBy.kSortTidal)
						{
							if(Song != null)
							{								
								SongsToAdd.add(Song.getDIDL());
							}
						}
						else if(CurrentSort==DataStorageAndSorting.SortBy.kSortVeltabex)
						{
							if(Song != null)
							{								
								SongsToAdd.add(Song.getDIDL());
							}
						}
						else
						{
							if(Song!=null)
								SongsToAdd.add(UPnP_Manager.checkAndFixIP(Song.getDIDL()));
						}
					}
				}
			}
			
			// With nothing resolvable the switch is skipped, even for type 5, and the selection is
			// cleared.
			if(!SongsToAdd.isEmpty()){
				final String[] DIDLs = new String[SongsToAdd.size()];
				SongsToAdd.toArray(DIDLs);
				switch(PlayType){
					case 1:
							MainWindowController.mainWindow.browseViewController.getPlaybackHandler().post( new Runnable() {	
								@Override
								public void run() {
									LuminController.getInstance().PlayNow(DIDLs);
								}
							});
						break;
					case 2:
						MainWindowController.mainWindow.browseViewController.getPlaybackHandler().post( new Runnable() {
							@Override
							public void run() {
								LuminController.getInstance().PlayNext(DIDLs);
								
							}
						});
						break;
					case 3:
						MainWindowController.mainWindow.browseViewController.getPlaybackHandler().post( new Runnable() {
							@Override
							public void run() {
								LuminController.getInstance().PlayLater(DIDLs);
							}
						});
						break;
					case 4:
						MainWindowController.mainWindow.browseViewController.getPlaybackHandler().post(new Runnable(){
							@Override
							public void run() {
								LuminController.getInstance().ReplaceAndPlay(DIDLs);
							}		
						});
						break;
					case 5:
						// Type 5 returns early so the extended selection stays in place.
						this.SelectAll();
						this.UpdateSelection();
						return;	
				}
			}
			// After posting any play type the checks are cleared so the next selection starts
			// empty.
			this.getListView().clearChoices();
			this.UpdateSelection();
		}
		
	}
	
	/**
	 * Extends the selection from the lowest checked row to the whole group that the row's id
	 * belongs to.
	 */
	public void SelectAll() {
		if(this.getListView() != null){			
			AllSongViewAdapter Dummy = (AllSongViewAdapter)getListAdapter();
			if(this.getListView() == null || Dummy == null){
				return;
			}

			DataStorageAndSorting.SortBy currentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
			SparseBooleanArray SelectSongs = this.getListView().getCheckedItemPositions();

			int i = 0;
			int FirstChecked = -1;
			for(;i<SelectSongs.size(); i++)
				if(SelectSongs.valueAt(i)){
					FirstChecked = SelectSongs.keyAt(i);
					break;
				}

			// The list's item id for a row serves as the group id passed to getDatawithID and
			// compared in the walks below.
			int SongID = (int)this.getListView().getItemIdAtPosition(FirstChecked);
			int Pos = FirstChecked;

			// In the name sort the group's element 1 is its first row and element 0 its row count,
			// e.g. 20 and 5 check rows 20 to 24; a non-numeric value prints its stack trace and
			// checks nothing more.
			if(currentSort == DataStorageAndSorting.SortBy.kSortByName) {
				ArrayList<String> Section = Dummy.getDatawithID(SongID);
				try {
					int Start = Integer.parseInt(Section.get(1));
					int Count = Integer.parseInt(Section.get(0));

					for(i=0; i <Count;i++) {
						if(!getListView().isItemChecked(Start+i))
							getListView().setItemChecked(Start+i,true);
					}	
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else {
				// Extend the selection backwards and forwards over the same group, skipping header rows
				do {
					if(!getListView().isItemChecked(Pos))
						getListView().setItemChecked(Pos,true);
					if(Dummy.getItemViewType(Pos)==AllSongViewAdapter.ALLSONGVIEW_TYPE_ALBUM)
						getListView().setItemChecked(Pos,false);
					Pos = Pos - 1;
				} while(getListView().getItemIdAtPosition(Pos) == SongID && Dummy.getItemViewType(Pos)!=AllSongViewAdapter.ALLSONGVIEW_TYPE_ALBUM);

				// Then walks forwards from the same start under the same rules.
				Pos = FirstChecked;
				do {
					if(!getListView().isItemChecked(Pos))
						getListView().setItemChecked(Pos,true);
					if(Dummy.getItemViewType(Pos)==AllSongViewAdapter.ALLSONGVIEW_TYPE_ALBUM)
						getListView().setItemChecked(Pos,false);
					Pos = Pos + 1;
				} while(getListView().getItemIdAtPosition(Pos) == SongID && Dummy.getItemViewType(Pos)!=AllSongViewAdapter.ALLSONGVIEW_TYPE_ALBUM);
			}

			return;	
		}	
	}
	
	/**
	 * Only searches while the fragment is visible; the adapter returns a row index of 0 or more on
	 * a match, and true is returned before the jump happens.
	 */
	public boolean FindItem(String keystr){
		if(this.isVisible()){	
			final int ResultPosition = ((AllSongViewAdapter)this.getListAdapter()).FinditemPosition(keystr,-1);
			
			if(ResultPosition >= 0)
			{
				// After 50 ms it cancels a pending unhighlight, redraws, jumps to the match and
				// schedules the highlight to clear 3 s later.
				getListView().postDelayed(new Runnable(){
					public  void run(){
						getListView().removeCallbacks(UnselectRunnable);
						getListView().invalidate();
						((BaseAdapter)getListAdapter()).notifyDataSetChanged();
						setSelection(ResultPosition);
						getListView().postDelayed(UnselectRunnable,3000);
					}},50);
				return true;
			}
			else
				return false;
		}
		return false;
	}
	
	/**
	 * Same jump-and-clear sequence as FindItem for the next or previous match, but without the
	 * visibility check.
	 */
	public boolean FindAnother(boolean IsNext) {
		if(this.getListAdapter() == null){
			return false;
		}
			
		final int ResultPosition = ((AllSongViewAdapter)this.getListAdapter()).FindAnother(IsNext);
		
		if(ResultPosition >= 0)
		{
			getListView().postDelayed(new Runnable(){
				public void run() {
					getListView().removeCallbacks(UnselectRunnable);
					getListView().invalidate();
					((BaseAdapter)getListAdapter()).notifyDataSetChanged();
					setSelection(ResultPosition);
					getListView().postDelayed(UnselectRunnable,3000);
				}},50);
			return true;
		}
		else
			return false;
	}
	
    /**
     * Does nothing when the mode is unchanged. Modes 0 and 1 keep the thumb always visible, mode 2
     * keeps it always visible only when Utils.isKitKat() is true, and any other value is stored
     * without changing the list.
     */
    private void setScrollable(int setting){
        if(getView() == null)
            return;
            
        if(FastScrollState==setting)
            return;

        ListView Viewptr = getListView();

        FastScrollState = setting;
        switch(setting){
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
	 * The radio, UPnP and unsorted sorts keep no position. Otherwise the int stored under the
	 * browse controller's position key is read from the preferences named by CurrentServerData,
	 * with 0 as the default.
	 */
	public void loadPositionFromSP() {
		
		DataStorageAndSorting.SortBy currentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
		
		if(currentSort == DataStorageAndSorting.SortBy.kSortRadio ||
				currentSort == DataStorageAndSorting.SortBy.kSortUPNP ||
				currentSort == DataStorageAndSorting.SortBy.kUnsorted){
			return;
		}

		SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, 0);
		String key = MainWindowController.mainWindow.browseViewController.getPositionKey();
		final int position = settings.getInt(key, 0);
		
		SetItemPosition(position);
		this.getListView().post(this.ScrollRunnable);
		
		// The name sort also selects the stored row directly 100 ms later.
		if(SortBy.kSortByName == currentSort){
			getListView().postDelayed(new Runnable() {
				@Override
				public void run() {
					setSelection(position);
				}
			}, 100);
		}
		
	}

	/**
	 * Skips the same three sorts as loadPositionFromSP. The name sort stores the first visible
	 * row, and the other sorts store the adapter's album index for that row.
	 */
	public void savePositionToSP() {
		
		DataStorageAndSorting.SortBy currentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
		
		if(currentSort == DataStorageAndSorting.SortBy.kSortRadio ||
				currentSort == DataStorageAndSorting.SortBy.kSortUPNP ||
				currentSort == DataStorageAndSorting.SortBy.kUnsorted){
			return;
		}
		
		SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, 0);
		String key = MainWindowController.mainWindow.browseViewController.getPositionKey();
		int position;
		if(SortBy.kSortByName == currentSort){
			position = this.getListView().getFirstVisiblePosition();
		}else{
			position = ((AllSongViewAdapter)getListAdapter()).getAlbumIdx(this.getListView().getFirstVisiblePosition(), true);
		}

		
		SharedPreferences.Editor editor = settings.edit();
		
	    editor.putInt(key, position);
	    
	    // The album sort stores the same int under the header key. Other sorts store element 2 of
	    // the first visible row's data, with the year sort cutting it to 4 characters and the
	    // last-modified sort to 7, so "2014-03-21" becomes "2014-03"; shorter strings are kept
	    // whole.
	    if(SortBy.kSortByAlbum == currentSort){
	    	editor.putInt(key+"_HEADER", position);
	    }else if( getListAdapter().getCount() > 0 ) {
	    	String keyStr = ((AllSongViewAdapter)getListAdapter()).getData(this.getListView().getFirstVisiblePosition()).get(2);
	    	
	    	if(SortBy.kSortByYear == currentSort){
				if(keyStr.length() < 4){
					keyStr = keyStr.substring(0, keyStr.length());
				}else{
					keyStr = keyStr.substring(0, 4);
				}
	    	}
	    	
	    	if(SortBy.kSortByLastMod == currentSort){
				if(keyStr.length() < 7){
					keyStr = keyStr.substring(0, keyStr.length());
				}else{
					keyStr = keyStr.substring(0, 7);
				}
	    	}
	    	
	    	editor.putString(key+"_HEADER", keyStr);
	    }

	    // commit writes synchronously before returning.
	    editor.commit();
	}
	
	/**
	 * Empties the adapter and refreshes the list.
	 */
	public void UnloadData() {
		((AllSongViewAdapter)getListAdapter()).clearData();
		((AllSongViewAdapter)getListAdapter()).notifyDataSetChanged();
	}
	
	 @Override
	 public void onResume() {
	     super.onResume();
          // Resetting the state to -1 forces setScrollable to apply the stored mode again instead
          // of skipping an unchanged value.
          int Dummy = FastScrollState;
          FastScrollState = -1;
          setScrollable(Dummy);
	}
}
