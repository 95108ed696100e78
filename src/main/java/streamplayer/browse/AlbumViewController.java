/*
 * Displays a browse list as a tiled grid inside the parent browse fragment and turns taps, long
 * presses and the parent's commands into calls on the playback controller. Every tap reads the
 * current sorting from the main window's data store. For UPnP, Tidal and Veltabex songs, a stored
 * setting chooses between opening the item at once and a timed scheme: a single tap toggles
 * selection, and a quick second tap on the same row opens it. The grid runs in multiple-choice
 * mode, and its checked positions are the shared selection that UpdateSelection reports to the
 * parent and PlayMultiSel turns into DIDL strings. Search helpers highlight a found row and clear
 * the highlight after three seconds.
 */
package streamplayer.browse;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velvenia.LuminController;
import com.velrevo.platinum.MediaObject;

import java.util.ArrayList;

import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;
import streamplayer.setting.SettingListAdapter;
import streamplayer.util.Utils;

/**
 * Album grid shown inside BrowseViewController. Clicks depend on the current sort: UPnP, Tidal and
 * Veltabex rows either open a container or select a song; radio rows switch the channel; all other
 * sorts hand the position to the parent fragment. The x and y fields keep the last touch-down
 * point so the long-press popup can be placed near the finger.
 */
public class AlbumViewController extends Fragment implements AbsListView.OnScrollListener{

	/**
	 * Created anew in each onCreateView. Every click handler, search helper and play action reads
	 * rows and objects through this adapter by grid position.
	 */
	private AlbumViewAdapter gridAdapter;
	private TilingView gridView;
	/**
	 * Set on each ACTION_DOWN in the touch listener. onLongListItemClick then adds its offsets to
	 * these fields in place, so the shifted values last until the next touch-down resets them.
	 */
	private float x,y;

    /**
     * These three fields form the double-tap state. LastClickTime of 0 means no tap is pending.
     * nonDoubleClick tells the delayed single-tap runnable whether it should still act.
     * LastItemClicked is the position a second tap must match to count as a double tap.
     */
    private boolean nonDoubleClick = true;
    private long LastClickTime = 0;
    private int  LastItemClicked = -1;
    /**
     * In milliseconds. It is both the longest gap between two taps that still counts as a double
     * tap and the delay before the single-tap runnable runs, so the two always agree.
     */
    private final int DOUBLE_CLICK_TIMEOUT = 200;
    /**
     * Static, so it is shared by every instance of this fragment. Each long press replaces it, and
     * LoadTheme re-themes whichever dialog it last held.
     */
    public static BrowseItemDialog BrowseItemPopUp = null;

    /**
     * Passing null and -1 to FinditemPosition clears the search highlight. The grid is then
     * redrawn so the highlighted tile returns to normal. FindItem and FindAnother post this 3000
     * ms after scrolling to a match, and they cancel any earlier pending copy first.
     */
    private Runnable UnselectRunnable = new Runnable() {
        @Override
        public void run() {
            gridAdapter.FinditemPosition(null,-1);
            gridView.invalidate();
            gridAdapter.notifyDataSetChanged();
        }
    };


    private final String TAG = getClass().getName();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        gridAdapter = new AlbumViewAdapter(getActivity());

        // The layout is resolved by name against the main window's package instead of a generated
        // constant. The inflated root must be a TilingView, because later code casts getView() to
        // that type.
        int layoutID = getResources().getIdentifier("album_view", "layout", MainWindowController.mainWindow.getPackageName());
        gridView = (TilingView) inflater.inflate(layoutID, container, false);
		gridView.setBackgroundColor(ContextCompat.getColor(getActivity(),ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellColor))); 
		// Multiple-choice mode makes every tap toggle the tapped position's checked state before
		// onItemClick runs. That is why the handlers below uncheck rows they open, and why the
		// checked set can serve as the song selection.
		gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		gridView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		gridView.setScrollbarFadingEnabled(false);
		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// The sorting is read on each click, so one grid serves several data sources and
				// the branch follows whatever is loaded at the moment.
				DataStorageAndSorting.SortBy CurrentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
				TilingView TmpGrid = (TilingView) getView().findViewById(getResources().getIdentifier("album_view_gridview", "id", MainWindowController.mainWindow.getPackageName()));
                // When key 4001 holds 1, song taps use the timed single or double tap scheme. With
                // any other value, including the default 0, a tap on a song opens it right away.
                SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
				if(CurrentSort == DataStorageAndSorting.SortBy.kSortUPNP)
				{
					// Non-song rows are containers. The check that the tap just added is removed,
					// and the adapter descends into the container.
					if(!getGridAdapter().IsUPNPItemSong(position))
					{
                        TmpGrid.setItemChecked(position, false);
                        gridAdapter.UPNPJumpThru(position);
					}
					else
					{
                        if(settings.getInt(SettingListAdapter.getKeyForSetting(4001),0) == 1)
                        {
                            final int Pos = position;
                            // Locks on the fragment while the tap timing fields are read and
                            // written. The delayed runnable below changes the same fields without
                            // taking this lock.
                            synchronized(AlbumViewController.this)
                            {
                                long ClickTime = SystemClock.elapsedRealtime();
                                // First tap: record its time and position, mark it as a possible
                                // single tap, and fall through to post the delayed runnable.
                                if(LastClickTime == 0)
                                {
                                    LastClickTime = ClickTime;
                                    nonDoubleClick = true;
                                    LastItemClicked = position;
                                }
                                else
                                {
                                    // Second tap within the window on the same row. For example,
                                    // taps at 1000 ms and 1150 ms on position 7 give 150 < 200, so
                                    // the row opens. Clearing LastClickTime and nonDoubleClick
                                    // turns the runnable already pending from the first tap into a
                                    // reset only.
                                    if(((ClickTime-LastClickTime)<DOUBLE_CLICK_TIMEOUT) && (LastItemClicked==position))
                                    {
                                        //execute on double click
                                        TmpGrid.setItemChecked(position, false);
                                        gridAdapter.UPNPJumpThru(position);
                                        LastClickTime = 0;
                                        nonDoubleClick = false;
                                        return;
                                    }
                                    // A second tap on another row, or one outside the window,
                                    // restarts the timing but clears LastItemClicked. A third
                                    // quick tap therefore cannot pair with it. Another delayed
                                    // runnable is still posted below.
                                    LastClickTime = ClickTime;
                                    LastItemClicked = -1;
                                }
                                // Runs DOUBLE_CLICK_TIMEOUT ms after the tap. If no double tap has
                                // cleared nonDoubleClick by then, the single-tap action happens.
                                // In every case it resets the timing state afterwards.
                                view.postDelayed(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        if(nonDoubleClick)
                                        {
                                            TilingView TmpGrid = (TilingView) getView().findViewById(getResources().getIdentifier("album_view_gridview", "id", MainWindowController.mainWindow.getPackageName()));
                                            //executeOneClick
                                            if(!gridAdapter.IsUPNPItemSong(Pos))
                                            {
                                                TmpGrid.setItemChecked(Pos, false);
                                                // Integer.parseInt throws NumberFormatException if
                                                // field 0 is not a plain integer.
                                                int SongCount = Integer.parseInt(gridAdapter.getData(Pos).get(0));

                                                //find out if we are selecting all the songs or not
                                                boolean SetSong = false;
                                                // SetSong becomes true as soon as any following row
                                                // is unchecked. For example, with a group row at 5
                                                // and count 3, rows 6 to 8 are tested. If row 7 is
                                                // unchecked, all three get checked. If all three are
                                                // already checked, all three get cleared.
                                                for(int i=1; i<=SongCount; i++)
                                                {
                                                    if(!TmpGrid.isItemChecked(Pos+i))
                                                    {
                                                        SetSong = true;
                                                        break;
                                                    }
                                                }

                                                //select/deselect all the songs
                                                for(int i=1; i<=SongCount; i++)
                                                {
                                                    TmpGrid.setItemChecked(Pos+i, SetSong);
                                                }

                                            }
                                            // For a song row, the check added by the tap itself
                                            // stays in place, so a single tap toggles that song.
                                            // UpdateSelection then pushes the new checked count to
                                            // the parent.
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
                            // With the timed scheme off, a tap on a song removes its check and
                            // opens it straight away.
                            TmpGrid.setItemChecked(position, false);
                            gridAdapter.UPNPJumpThru(position);
                        }
					}
				}
				else if(CurrentSort == DataStorageAndSorting.SortBy.kSortTidal)
				{
                    // Tidal follows the UPnP pattern with one extra case. A song the adapter
                    // reports as not playable only has its tap check removed and is neither opened
                    // nor selected.
                    AlbumViewAdapter ptrAdapter = getGridAdapter();
					if(!ptrAdapter.IsTidalItemSong(position))
					{
                        TmpGrid.setItemChecked(position, false);
                        ptrAdapter.TidalJumpThru(position);
					}
					else
					{
                        if(!ptrAdapter.IsTidalItemPlayable(position))
                        {
                            TmpGrid.setItemChecked(position, false);
                        }
						else
                        {
                            // Same timed single and double tap scheme as the UPnP branch, here
                            // opening through TidalJumpThru.
                            if(settings.getInt(SettingListAdapter.getKeyForSetting(4001),0) == 1)
                            {
                                final int Pos = position;
                                synchronized(AlbumViewController.this)
                                {
                                    long ClickTime = SystemClock.elapsedRealtime();
                                    if(LastClickTime == 0)
                                    {
                                        LastClickTime = ClickTime;
                                        nonDoubleClick = true;
                                        LastItemClicked = position;
                                    }
                                    else
                                    {
                                        if(((ClickTime-LastClickTime)<DOUBLE_CLICK_TIMEOUT) && (LastItemClicked==position))
                                        {
                                            //execute on double click
                                            TmpGrid.setItemChecked(position, false);
                                            ptrAdapter.TidalJumpThru(position);
                                            LastClickTime = 0;
                                            nonDoubleClick = false;
                                            return;
                                        }
                                        LastClickTime = ClickTime;
                                        LastItemClicked = -1;
                                    }
                                    view.postDelayed(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            if(nonDoubleClick)
                                            {
                                                TilingView TmpGrid = (TilingView) getView().findViewById(getResources().getIdentifier("album_view_gridview", "id", MainWindowController.mainWindow.getPackageName()));
                                                AlbumViewAdapter ptrAdapter = getGridAdapter();
                                                //executeOneClick
                                                if(!ptrAdapter.IsTidalItemSong(Pos))
                                                {
                                                    TmpGrid.setItemChecked(Pos, false);
                                                    int SongCount = Integer.parseInt(ptrAdapter.getData(Pos).get(0));

                                                    //find out if we are selecting all the songs or not
                                                    boolean SetSong = false;
                                                    for(int i=1; i<=SongCount; i++)
                                                    {
                                                        if(!TmpGrid.isItemChecked(Pos+i))
                                                        {
                                                            SetSong = true;
                                                            break;
                                                        }
                                                    }

                                                    for(int i=1; i<=SongCount; i++)
                                                    {
                                                        TmpGrid.setItemChecked(Pos, false);
                                                    }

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
                                TmpGrid.setItemChecked(position, false);
                                ptrAdapter.TidalJumpThru(position);
                            }
                        }
					}
				}
				else if(CurrentSort == DataStorageAndSorting.SortBy.kSortVeltabex)
				{
                    // Veltabex mirrors the Tidal branch. Containers are opened, unplayable songs
                    // are unchecked, and playable songs follow the key 4001 setting.
                    AlbumViewAdapter ptrAdapter = getGridAdapter();
					if(!ptrAdapter.IsVeltabexItemSong(position))
					{
                        TmpGrid.setItemChecked(position, false);
                        ptrAdapter.VeltabexJumpThru(position);
					}
					else
					{
                        if(!ptrAdapter.IsVeltabexItemPlayable(position))
                        {
                            TmpGrid.setItemChecked(position, false);
                        }
						else
                        {
                            // Same timed scheme as above, here opening through VeltabexJumpThru.
                            if(settings.getInt(SettingListAdapter.getKeyForSetting(4001),0) == 1)
                            {
                                final int Pos = position;
                                synchronized(AlbumViewController.this)
                                {
                                    long ClickTime = SystemClock.elapsedRealtime();
                                    if(LastClickTime == 0)
                                    {
                                        LastClickTime = ClickTime;
                                        nonDoubleClick = true;
                                        LastItemClicked = position;
                                    }
                                    else
                                    {
                                        if(((ClickTime-LastClickTime)<DOUBLE_CLICK_TIMEOUT) && (LastItemClicked==position))
                                        {
                                            //execute on double click
                                            TmpGrid.setItemChecked(position, false);
                                            ptrAdapter.VeltabexJumpThru(position);
                                            LastClickTime = 0;
                                            nonDoubleClick = false;
                                            return;
                                        }
                                        LastClickTime = ClickTime;
                                        LastItemClicked = -1;
                                    }
                                    view.postDelayed(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            if(nonDoubleClick)
                                            {
                                                TilingView TmpGrid = (TilingView) getView().findViewById(getResources().getIdentifier("album_view_gridview", "id", MainWindowController.mainWindow.getPackageName()));
                                                AlbumViewAdapter ptrAdapter = getGridAdapter();
                                                //executeOneClick
                                                if(!ptrAdapter.IsVeltabexItemSong(Pos))
                                                {
                                                    TmpGrid.setItemChecked(Pos, false);
                                                    int SongCount = Integer.parseInt(ptrAdapter.getData(Pos).get(0));

                                                    //find out if we are selecting all the songs or not
                                                    boolean SetSong = false;
                                                    for(int i=1; i<=SongCount; i++)
                                                    {
                                                        if(!TmpGrid.isItemChecked(Pos+i))
                                                        {
                                                            SetSong = true;
                                                            break;
                                                        }
                                                    }

                                                    for(int i=1; i<=SongCount; i++)
                                                    {
                                                        TmpGrid.setItemChecked(Pos, false);
                                                    }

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
                                TmpGrid.setItemChecked(position, false);
                                ptrAdapter.VeltabexJumpThru(position);
                            }
                        }
					}
				}
				else if(CurrentSort == DataStorageAndSorting.SortBy.kSortRadio)
				{
                    // In radio sorting, a tap switches channels at once using the ID the adapter
                    // holds for that position. Selection and double-tap timing are not involved.
                    int RadioID = getGridAdapter().GetRadioID(position);
					LuminController.getInstance().SwitchRadioChannel(RadioID);
				}
				else
				{
                    // The cast assumes this fragment is nested in a BrowseViewController. A
                    // different parent would throw ClassCastException here.
                    BrowseViewController BrowseCtrller = (BrowseViewController)getParentFragment();
					BrowseCtrller.onAlbumSelected(position);
				}

			}
		});

		// Returning true consumes the long press, so the list does not also deliver an item click
		// for the same touch.
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	    	@Override
            public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
	    		return onLongListItemClick(v, pos, id);
            }
	    });
	    
		// Every touch event is passed to the gesture detector after the down point is recorded.
		// Its return value decides whether the grid's own touch handling is skipped for that
		// event.
		final GestureDetector gdt = new GestureDetector(getActivity(), new MyGestureDetector());
		gridView.setOnTouchListener(new View.OnTouchListener() {
	  	    @Override
	  	    public boolean onTouch(View v, MotionEvent event) {
	  	    	if (event.getAction() == MotionEvent.ACTION_DOWN)
	  	    	{
	  	    	      x=event.getX();
	  	    	      y=event.getY();
	  	    	}
	  	    	return gdt.onTouchEvent(event);
	  	    }            	  
		});

		return gridView;
}

    /**
     * Moves the last touch point down by 80 dp. When not in full browse mode, it moves it a
     * further 100 dp down and 260 dp right. With density 2 that is y + 160 px in full mode, or y +
     * 360 px and x + 520 px otherwise. It then opens a BrowseItemDialog whose content depends on
     * the sorting and the item type, and it returns true on every path.
     */
    public boolean onLongListItemClick(View v, int position, long id) {
    	float offset = 0;
		float density = getResources().getDisplayMetrics().density;

		offset += density * 80;

		if(!MainWindowController.mainWindow.IsFullBrowseMode()) {
			offset += density * 100;
    		x += density * 260;
			}
		y += offset;
    	
    	DataStorageAndSorting.SortBy CurrentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
    	FragmentManager fragmentManager = MainWindowController.mainWindow.browseViewController.getFragmentManager();

    	if(CurrentSort == DataStorageAndSorting.SortBy.kSortUPNP)
    	{
    		MediaObject obj= getGridAdapter().getObject(position);
    		// Object types are matched with contains, so any UPnP class string that includes
    		// musicTrack or musicAlbum takes that branch. Any other object type falls to the
    		// generic container popup.
    		if(obj.getObjectType().contains("musicTrack"))
    		{
    			BrowseItemPopUp = new BrowseItemDialog(x,y);
                BrowseItemPopUp.SetItemInfo(obj, 4);
                BrowseItemPopUp.show(fragmentManager, "BrowseItemPopUp");
			}
			else if(obj.getObjectType().contains("musicAlbum"))
			{
                // Before the dialog appears, the album's child DIDLs are fetched in batches by
                // getChild on the calling thread. The list is null if that fetch is interrupted.
                ArrayList<String> didls = getChild(obj.getObjectId());
                BrowseItemPopUp = new BrowseItemDialog(x,y);
                BrowseItemPopUp.SetAlbumItemInfo(obj,didls);
                BrowseItemPopUp.show(fragmentManager, "BrowseItemPopUp");
            }
            else {
                // Other containers also get their children fetched, and they are passed with an
                // extra numeric mode argument of 7.
                ArrayList<String> didls = getChild(obj.getObjectId());
                BrowseItemPopUp = new BrowseItemDialog(x,y);
                BrowseItemPopUp.SetAlbumItemInfo(obj,didls,7);
                BrowseItemPopUp.show(fragmentManager, "BrowseItemPopUp");
            }
    	}
    	else if(CurrentSort == DataStorageAndSorting.SortBy.kSortTidal)
    	{
    		TidalAccessManager.TidalItem obj= getGridAdapter().getTidalObject(position);

			// Tidal items with a null ItemIDType get no popup, but the long press is still
			// consumed.
			if (obj.ItemIDType != null)
			{
				if(obj.ItemIDType.equals("Track"))
				{
					BrowseItemPopUp = new BrowseItemDialog(x,y);
                    BrowseItemPopUp.SetItemInfo(obj, 8,position);
                    BrowseItemPopUp.show(fragmentManager, "BrowseItemPopUp");
				}
				else
				{
					BrowseItemPopUp = new BrowseItemDialog(x,y);
                    BrowseItemPopUp.SetItemInfo(obj, 9,position);
                    BrowseItemPopUp.show(fragmentManager, "BrowseItemPopUp");
				}
			}
		}
    	else if(CurrentSort == DataStorageAndSorting.SortBy.kSortVeltabex)
    	{
    		VeltabexAccessManager.VeltabexItem obj = getGridAdapter().getVeltabexObject(position);

			// Same pattern as Tidal. Track items and other items get different mode numbers, and
			// items with a null ItemIDType show nothing.
			if (obj.ItemIDType != null)
			{
				if(obj.ItemIDType.equals("Track"))
				{
					BrowseItemPopUp = new BrowseItemDialog(x,y);
                    BrowseItemPopUp.SetItemInfo(obj, 10);
                    BrowseItemPopUp.show(fragmentManager, "BrowseItemPopUp");
				}
				else
				{
					BrowseItemPopUp = new BrowseItemDialog(x,y);
                    BrowseItemPopUp.SetItemInfo(obj, 11);
                    BrowseItemPopUp.show(fragmentManager, "BrowseItemPopUp");
				}
			}
		}
    	else if(CurrentSort == DataStorageAndSorting.SortBy.kSortRadio)
    	{
    		// Radio rows pass their grid position, as a string, instead of an object.
    		BrowseItemPopUp = new BrowseItemDialog(x,y);
            BrowseItemPopUp.SetItemInfo(Integer.toString(position), 3);
            BrowseItemPopUp.show(fragmentManager, "BrowseItemPopUp");
		}
    	else
    	{
    		BrowseItemPopUp = new BrowseItemDialog(x,y);
			// These lookups use the adapter item id, not the position, and read data fields 3 and
			// 4 of that row.
			String AlbumID =  getGridAdapter().getData((int)id).get(3);
			String ChildrenID =  getGridAdapter().getData((int)id).get(4);

			// The AlbumID test chooses between an album popup and a single-item popup built from
			// ChildrenID. Artist sorting also asks the album popup to show the song artist.
			if(AlbumID != "")
			{
				if(CurrentSort == DataStorageAndSorting.SortBy.kSortByArtist)
				{
					BrowseItemPopUp.SetRequestSongArtistDisplay();
				}
				BrowseItemPopUp.SetAlbumItemInfo(AlbumID,ChildrenID);
			}
			else
			{
                BrowseItemPopUp.SetItemInfo(ChildrenID,1);
            }

			BrowseItemPopUp.show(fragmentManager, "BrowseItemPopUp");
		}
        return true;
    }
	
	public AlbumViewAdapter getGridAdapter() {
		return gridAdapter;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        LoadTheme();
	}

	/**
	 * Calling setAdapter resets the grid's scroll position. Saving the state first and restoring
	 * it afterwards keeps the user at the same place while the data and background colour are
	 * refreshed. A search state of 0 then makes the parent re-apply its search string.
	 */
	public void ReloadData()
	{
		if((getView() != null) && (getGridAdapter() != null))
		{
            AlbumViewAdapter adapter = getGridAdapter();
            adapter.reloadData();
			GridView TmpGrid = (GridView) getView().findViewById(getResources().getIdentifier("album_view_gridview", "id", MainWindowController.mainWindow.getPackageName()));
			Parcelable state = TmpGrid.onSaveInstanceState();

            TmpGrid.setBackgroundColor(ContextCompat.getColor(getActivity(),ThemeManager.GetColorForTheme(ThemeManager.Color.AllSongCellColor)));
			TmpGrid.setAdapter(adapter);
			TmpGrid.onRestoreInstanceState(state);

			if(BrowseViewController.GetSearchState() == 0)
				MainWindowController.mainWindow.browseViewController.LoadSearchString(true);
		}
	}
	
	/**
	 * Re-themes the shared popup, reloads and recolours the grid, and then applies the fast-scroll
	 * setting stored under key 4014. An empty adapter forces that value to 1 regardless of what is
	 * stored. It does nothing to the grid before the view exists.
	 */
	public void LoadTheme()
	{
		if(BrowseItemPopUp != null)
			BrowseItemPopUp.LoadTheme();
		if((getView() != null) && (getGridAdapter() != null))
		{
			ReloadData();
			MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
            SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
			int setting = settings.getInt(SettingListAdapter.getKeyForSetting(4014),0);
            if(getGridAdapter().isEmpty()) {
                setting =1;
            }
			setScrollable(setting);
			((TilingView)getView()).initSetting();
		}
	}

	/**
	 * During a fling, image loading is paused only on platforms older than Honeycomb. Every other
	 * scroll state resumes it.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			if (!Utils.hasHoneycomb()) {
				MainWindowController.mImageFetcher.setPauseWork(true);
			}
		} else {
			MainWindowController.mImageFetcher.setPauseWork(false);
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

    /**
     * Refreshes the tiles and resets TilingView's fast-scroll state each time the fragment returns
     * to the foreground.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	gridAdapter.notifyDataSetChanged();
    	if(getView() != null)
    		((TilingView)getView()).ResetFastScrollProperties();
    }
	
	/**
	 * Searches only while the fragment is visible. FinditemPosition returns the matching position,
	 * or a negative value when there is none. The result is returned at once, while the scroll
	 * happens 100 ms later: any pending unhighlight is cancelled, the grid jumps to the match, and
	 * the highlight is cleared 3 s after that.
	 */
	public boolean FindItem(String keystr)
	{	
		boolean bFound = false;
		if(this.isVisible())
		{
			final int ResultPosition = gridAdapter.FinditemPosition(keystr,0);
			final TilingView tv = (TilingView)getView();
	        if(ResultPosition>=0)
			{
	        	bFound = true;
	        	tv.postDelayed( new Runnable(){
	        		@Override
	        		public void run() {
                        tv.removeCallbacks(UnselectRunnable);
                        tv.invalidate();
	        			gridAdapter.notifyDataSetChanged();
	        			tv.setSelection(ResultPosition);
	        			tv.postDelayed(UnselectRunnable, 3000);
	        		}
	        	}, 100);
			}
		}
		return bFound;
	}

	/**
	 * Steps to the next or previous match, depending on IsNext. It scrolls and clears the
	 * highlight with the same delayed sequence as FindItem, but it requires only an adapter, not a
	 * visible fragment.
	 */
	public boolean FindAnother(boolean IsNext)
	{
		boolean bFound = false;
		if(gridAdapter!=null)
		{
			final int ResultPosition = gridAdapter.FindAnother(IsNext);
			final TilingView tv = (TilingView)getView();
			tv.invalidateViews();
			if(ResultPosition>=0)
			{
				bFound = true;
	        	tv.postDelayed( new Runnable(){
	        		@Override
	        		public void run() {
                        tv.removeCallbacks(UnselectRunnable);
                        tv.invalidate();
	        			gridAdapter.notifyDataSetChanged();
	        			tv.setSelection(ResultPosition);
	        			tv.postDelayed(UnselectRunnable, 3000);
	        		}
	        	}, 100);
			}
		}
		return bFound;
	}


	public void setScrollable(int setting) {
		if(getView() != null)
			((TilingView) getView()).SetFastScrollProperties(setting);
	}

	/**
	 * The key string is data field 2 of the row at the given position.
	 */
	public String getKeyString(int position) {
		return getGridAdapter().getData(position).get(2);
	}

    /**
     * Pages through a server container 30 objects at a time and collects each child's DIDL. The
     * offset advances by the number of objects actually returned. For example, 75 children are
     * read as requests at offsets 0, 30 and 60, returning 30, 30 and 15. The loop stops early on a
     * null or empty batch and sleeps 50 ms between batches. An interrupt makes it return null
     * instead of a partial list.
     */
    private ArrayList<String> getChild(String id)
    {
        ArrayList<String> didls = new ArrayList<String>();
        final int BATCH_SIZE = 30;
        final String id_f = id;

        int RetCount = 0;
        int TotalCount = 0;
        // A count of zero or less skips the loop, so the result is an empty list.
        int ChildrenCount = LuminController.getInstance().GetTotalMatchItem(id);
        try
        {
            MediaObject[] BufObjArray;
            for(TotalCount = 0; TotalCount < ChildrenCount; TotalCount += RetCount)
            {
                BufObjArray = LuminController.getInstance().BrowseServer(id_f, TotalCount, BATCH_SIZE  );
                if(BufObjArray == null || BufObjArray.length == 0)
                    break;
                if(BufObjArray!=null)
                {
                    RetCount = BufObjArray.length;
                    for(int j = 0; j < RetCount; j++)
                    {
                        didls.add(BufObjArray[j].getDIDL());
                    }
                    Thread.sleep(50);
                }
            }

        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
            didls = null;
        }

        return didls;
    }


    /**
     * Empties the adapter and redraws, leaving the grid with no rows.
     */
    public void UnloadData()
    {
        gridAdapter.clearData();
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * The number of checked positions drives both the parent's multi-selection options, shown when
     * it is nonzero and hidden at zero, and the selection count in the title. A missing grid
     * counts as zero selected.
     */
    private void UpdateSelection()
    {
        BrowseViewController BrowseCtrller = (BrowseViewController)getParentFragment();
        int SelectSongCount =0;
        TilingView TmpGrid = (TilingView) getView().findViewById(getResources().getIdentifier("album_view_gridview", "id", MainWindowController.mainWindow.getPackageName()));
        if(TmpGrid != null)
            SelectSongCount = TmpGrid.getCheckedItemCount();

        if(SelectSongCount != 0)
        {
            BrowseCtrller.PopMultiSelectionOptions(true);
        }
        else
        {
            BrowseCtrller.PopMultiSelectionOptions(false);
        }
        if(TmpGrid != null)
            TmpGrid.invalidateViews();
        MainWindowController.mainWindow.browseViewController.SetTitleSelection(SelectSongCount);
    }

    /**
     * Clears every checked position without notifying the parent. ResetSelection pairs this with
     * UpdateSelection.
     */
    public void clearChoices()
    {
        if(getView() == null) return;
        TilingView TmpGrid = (TilingView) getView().findViewById(getResources().getIdentifier("album_view_gridview", "id", MainWindowController.mainWindow.getPackageName()));
        if(TmpGrid != null)
            ((TilingView) getView().findViewById(getResources().getIdentifier("album_view_gridview", "id", MainWindowController.mainWindow.getPackageName()))).clearChoices();
    }

    /**
     * Under UPnP sorting only song rows are checked, so containers stay unselected. Every other
     * sorting checks every row. The parent is not updated here, so callers follow this with
     * UpdateSelection.
     */
    public void SelectAll()
    {
        if(getView() == null) return;
        TilingView TmpGrid = (TilingView) getView().findViewById(getResources().getIdentifier("album_view_gridview", "id", MainWindowController.mainWindow.getPackageName()));

        if(TmpGrid != null)
        {
            DataStorageAndSorting.SortBy CurrentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
            AlbumViewAdapter TmpGridAdapter = getGridAdapter();
            if(CurrentSort == DataStorageAndSorting.SortBy.kSortUPNP)
            {
                for(int i =0; i<TmpGrid.getCount(); i++)
                {
                    if(TmpGridAdapter.IsUPNPItemSong(i))
                    {
                        if(!TmpGrid.isItemChecked(i))
                            TmpGrid.setItemChecked(i, true);
                    }
                }
            }
            else {
                for (int i = 0; i < TmpGrid.getCount(); i++) {
                    if (!TmpGrid.isItemChecked(i)) {
                        TmpGrid.setItemChecked(i, true);
                    }
                }
            }
        }
    }

    public void ResetSelection()
    {
        clearChoices();
        UpdateSelection();
    }

    /**
     * Key 4002 set to 1 makes the flag false. Any other value makes it true. The flag is passed as
     * the third argument to AddObjectsToQueue, with -1 as the second. The song's DIDL has its
     * address checked through checkAndFixIP first. The queue call is posted to the parent's
     * playback handler rather than run here. The row is unchecked whether or not an object was
     * found.
     */
    public void SelUpnpSong(int Position)
    {
        SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
        final boolean SettingPlay = !(settings.getInt(SettingListAdapter.getKeyForSetting(4002),0) ==1);
        TilingView TmpGrid = (TilingView) getView().findViewById(getResources().getIdentifier("album_view_gridview", "id", MainWindowController.mainWindow.getPackageName()));
        String[] DIDLs;
        MediaObject UPnpSong;
        if(TmpGrid != null)
        {
            UPnpSong = gridAdapter.getObject(Position);
            if(UPnpSong != null)
            {
                DIDLs = new String[1];
                DIDLs[0] = UPnP_Manager.checkAndFixIP(UPnpSong.getDIDL());
                final String[] DIDLs_f = DIDLs;
                final boolean z = SettingPlay;
                MainWindowController.mainWindow.browseViewController.getPlaybackHandler().post(new Runnable()
                {
                    public void run()
                    {
                        LuminController.getInstance().AddObjectsToQueue(DIDLs_f,-1,z);
                    }
                });
            }
            TmpGrid.setItemChecked(Position, false);
        }
    }

    /**
     * Gathers a DIDL for each checked position and hands the array to the controller through the
     * playback handler, according to PlayType. The checked array can hold false entries, so each
     * value is tested. Its keys are ascending, so songs are queued in grid order.
     */
    public void PlayMultiSel(int PlayType)
    {
        TilingView TmpGrid = (TilingView) getView().findViewById(getResources().getIdentifier("album_view_gridview", "id", MainWindowController.mainWindow.getPackageName()));
        if(TmpGrid != null)
        {
            DataStorageAndSorting.SortBy CurrentSort = MainWindowController.mainWindow.browseViewController.dataStore.getCurrentSorting();
            ArrayList<String> SongsToAdd = new ArrayList<String>();
            String[] DIDLs;
            SparseBooleanArray SelectSongs = TmpGrid.getCheckedItemPositions();
            if(SelectSongs != null)
            {
                for(int i =0; i<SelectSongs.size(); i++)
                {
                    if(SelectSongs.valueAt(i))
                    {
                        if(CurrentSort == DataStorageAndSorting.SortBy.kSortTidal)
                        {
                            TidalAccessManager.TidalItem Song = gridAdapter.getTidalObject(SelectSongs.keyAt(i));
                            if(Song != null)
                                SongsToAdd.add(Song.getSongDIDL());
                        }
                        else if(CurrentSort == DataStorageAndSorting.SortBy.kSortVeltabex)
                        {
                            VeltabexAccessManager.VeltabexItem Song = gridAdapter.getVeltabexObject(SelectSongs.keyAt(i));
                            if(Song != null)
                                SongsToAdd.add(Song.getSongDIDL());
                        }
                        else
                        {
                            // Sorts other than Tidal and Veltabex are resolved as MediaObject, and
                            // their DIDL goes through checkAndFixIP first.
                            MediaObject Song = gridAdapter.getObject(SelectSongs.keyAt(i));
                            if(Song != null)
                                SongsToAdd.add(UPnP_Manager.checkAndFixIP(Song.getDIDL()));
                        }
                    }
                }
            }


            // With nothing to add, no action runs and the selection is simply reset. The
            // select-all action is reached only when at least one row is already checked.
            if(!SongsToAdd.isEmpty())
            {
                DIDLs = new String[SongsToAdd.size()];
                SongsToAdd.toArray(DIDLs);
                final String[] DIDLs_f= DIDLs;
                // Types 1 to 4 send the same array to different controller calls and then fall
                // through to ResetSelection. Type 5 returns early so the newly checked rows stay
                // selected. Unknown types just reset the selection.
                switch(PlayType)
                {
                    case 1: //Play
                        MainWindowController.mainWindow.browseViewController.getPlaybackHandler().post(new Runnable() {
                            public void run() {
                                LuminController.getInstance().PlayNow(DIDLs_f);
                            }
                        });
                        break;
                    case 2: //Play Next
                        MainWindowController.mainWindow.browseViewController.getPlaybackHandler().post(new Runnable() {
                            public void run() {
                                LuminController.getInstance().PlayNext(DIDLs_f);
                            }
                        });
                        break;
                    case 3: //Play Later
                        MainWindowController.mainWindow.browseViewController.getPlaybackHandler().post(new Runnable() {
                            public void run() {
                                LuminController.getInstance().PlayLater(DIDLs_f);
                            }
                        });
                        break;
                    case 4: //Replace and Play
                        MainWindowController.mainWindow.browseViewController.getPlaybackHandler().post(new Runnable() {
                            public void run() {
                                LuminController.getInstance().ReplaceAndPlay(DIDLs_f);
                            }
                        });

                        break;
                    case 5: //Select All
                        SelectAll();

                        UpdateSelection();
                        return; //we jump out
                    default: break;
                }
            }
            // After a play action, all checks are cleared and the parent's multi-selection options
            // and title count are updated.
            ResetSelection();
        }
    }

    /**
     * Redraws the tiles after 200 ms. The view is looked up again when the runnable runs, because
     * the fragment may have lost it in the meantime.
     */
    public void ViewRefresh()
    {
        if(getView()!= null)
        {
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TilingView tv = (TilingView)getView();
                    if(tv != null)
                        tv.invalidateViews();
                }
            }, 200);
        }

    }

}
