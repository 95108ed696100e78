/*
 * A fragment that shows one sort's browse list in a RecyclerView, backed by two view models.
 * BrowseViewModel3 is shared with the activity and holds pages, caches and per-sort scroll states;
 * BrowseViewModel belongs to this fragment and converts pages and positions. Pages flow from
 * browsePage through dataObserver into listViewModel.setData, come back through convertedLiveData
 * into listUpdateObserver, and are then bound to the adapter. resumeViewModel and pauseViewModel
 * add and remove the same set of observers, guarded by vmResumed. While sortingType names this
 * fragment's own sort, refreshes and updates are only recorded in flags and are replayed when the
 * sort changes.
 */
package app.browse;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.widget.BooleanStateListener;
import com.drataro.upnpcontroller.widget.MultiTypeAdapter;
import com.drataro.upnpcontroller.widget.SortableAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.browse2.TorleniaEntry;
import app.browse2.AlbumItem;
import app.browse2.AlbumRequest;
import app.browse2.AlbumSummary;
import app.browse2.BrowsePage;
import app.browse2.MediaItem;
import app.browse2.PlaylistRecord;
import app.browse2.TrackItem;

import app.browse3.BrowseViewModel;
import app.browse3.BrowseViewModel3;

import app.model.ObjectBuilder;
import app.model.Listener;
import app.model.ToggleMode;

import app.resource.LayoutIds;
import app.resource.ViewIds;

import app.settings2.AppSettings;

import app.ConfigManager;
import app.NowPlayingState;

import ui.browse.BrowseItemViewHolder2;
import ui.browse.BrowseItemViewHolder3;

import util.log.Logger2;
import util.log.UiUtils;

public class BrowseListFragment2 extends Fragment implements Listener {
    public static final String TAG = "n1.t0";
    /**
     * True from resumeViewModel until pauseViewModel, so each observer is registered at most once
     * per cycle, however many of onPageShown, onResume and setupViewModel run.
     */
    public boolean vmResumed;
    public BrowseViewModel listViewModel;
    public BrowseViewModel3 browseViewModel;
    public EBrowseSort sortType;
    public boolean showHeaders;
    public RecyclerView recyclerView;
    public View loadingView;
    /**
     * Last state reported by the scroll listener added in config; refreshTask reads it to hold
     * back redraws while a fling settles.
     */
    public int scrollState;
    /**
     * Set by refreshList when it is suppressed by sortUnchanged; sortChangeObserver replays it as
     * a refreshList call.
     */
    public boolean refreshPending;
    /**
     * Set by bindAdapter when it skips setItems because of sortUnchanged; sortChangeObserver
     * replays it through updateList, which takes priority over refreshPending.
     */
    public boolean updatePending;
    /**
     * True while the shared sortingType equals this fragment's sortType; it blocks refreshList and
     * the incremental setItems path.
     */
    public boolean sortUnchanged;
    /**
     * True after a saved scroll state was applied to a new layout manager. onPause and
     * onSaveInstanceState clear it when they store a fresher state, so the delayed cleanup in
     * bindAdapter does not discard that state.
     */
    public boolean restorePending;
    /**
     * Last value seen from radioListUpdated. It starts at 0, so a first value of 0 does not
     * trigger a reload.
     */
    public int indexBarMode;
    /**
     * Posted through postRefresh onto the RecyclerView's queue. Each run either reposts itself or
     * redraws every row, and any exception from the redraw is only logged.
     */
    public Runnable refreshTask = () -> {
        // retry later while the list is still settling
        if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            postRefresh(200L);
            return;
        }
        try {
            refreshList();
        } catch (Exception e) {
            Logger2.warn(TAG, e.toString());
        }
    };

    // provides the first visible item of the list
    public final ObjectBuilder itemSource = () -> {
        // Returns null when the layout manager is not linear or no converted page exists yet.
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int index = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
            BrowsePage data = listViewModel.convertedLiveData.getValue();
            if (data != null) {
                ArrayList<MediaItem> items;
                // The pending list is copied under its own lock, so the index lookup reads a
                // stable snapshot.
                synchronized (data.pending) {
                    items = new ArrayList<>(data.pending);
                }
                // findFirstVisibleItemPosition gives -1 when nothing is laid out, and this check
                // turns that into null.
                if (index >= 0 && index < items.size()) {
                    return items.get(index);
                }
            }
        }
        return null;
    };

    public BrowseListFragment2() {
        super();
    }

    /**
     * Assigns the state and returns it, so the call can be used inside an expression.
     */
    public static int setScrollState(BrowseListFragment2 f, int state) {
        return f.scrollState = state;
    }

    /**
     * Removing the queued task first merges bursts into one run. For example, two item changes 100
     * ms apart give a single refresh 300 ms after the second. Nothing happens before the view
     * exists.
     */
    private void postRefresh(final long delay) {
        if (recyclerView != null) {
            try {
                recyclerView.removeCallbacks(refreshTask);
            } catch (Exception e) {
                Logger2.warn(TAG, e.toString());
            }
            recyclerView.postDelayed(refreshTask, delay);
        }
    }

    /**
     * The sort is stored as its int value. A null sort leaves the key out, so config reads -1 and
     * passes that to fromValue.
     */
    public static BrowseListFragment2 newInstance(EBrowseSort sort) {
        final BrowseListFragment2 f = new BrowseListFragment2();
        final Bundle args = new Bundle();
        if (sort != null) {
            args.putInt("SORT_TYPE_KEY", sort.getValue());
        }
        f.setArguments(args);
        return f;
    }
    /**
     * Any non-null artwork-shadow or direct-play setting redraws all rows in place.
     */
    public final Observer<Boolean> displayObserver = value -> {
        if (value != null) {
            refreshList();
        }
    };
    @Override
    public void onPageHidden() {
        Logger2.debug(TAG, "onPageHidden");
        pauseViewModel();
    }

    @Override
    public void onPageShown() {
        Logger2.debug(TAG, "onPageShown");
        try {
            resumeViewModel();
        } catch (IllegalStateException e) {
            Logger2.warn(TAG, e.toString());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger2.debug(TAG, "onCreateView vmResumed=" + vmResumed);
        View view = inflater.inflate(LayoutIds.fragment_browse_list, container, false);

        // Order matters: config uses recyclerView from findView and browseViewModel from
        // setupViewModel.
        findView(view);
        setupViewModel();
        config(savedInstanceState);
        return view;
    }

    @Override
    public void onDestroyView() {
        Logger2.debug(TAG, "onDestroyView start");
        super.onDestroyView();
        // Removing the observers here resets vmResumed, so the next view registers them again.
        pauseViewModel();
        Logger2.debug(TAG, "onDestroyView end vmResumed=" + vmResumed);
    }

    private void findView(@NonNull View view) {
        recyclerView = view.findViewById(ViewIds.rv_list);
        loadingView = view.findViewById(ViewIds.pb_data);
    }

    private void config(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A bundle without the key yields -1.
            sortType = EBrowseSort.fromValue(bundle.getInt("SORT_TYPE_KEY", -1));
        }

        // Index headers depend on the sort and are fixed once the fragment is configured.
        showHeaders = browseViewModel.hasIndex(sortType);
        // Feeds scrollState, which refreshTask checks.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
            }
        });

        // On a restore, onSaveInstanceState has already reset the shared state, so the reset is
        // skipped here.
        if (savedInstanceState == null) {
            // not resuming from saved state
            browseViewModel.resetState();
            browseViewModel.setZooming(false);
        }
        // Lets the shared model ask for the first visible item.
        browseViewModel.setCurrentItemProvider(itemSource);
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        updateIndexBar(settings.getIndexBar());
    }

    /**
     * A change to the item info map redraws the rows without rebinding data.
     */
    public final Observer<HashMap> mapObserver = value -> {
        if (value != null) {
            refreshList();
        }
    };
    /**
     * Only pages for this fragment's sort are bound. Clearing hasMorePages after the first bind
     * means a later delivery of the same page can use the incremental setItems path instead of a
     * new adapter.
     */
    public final Observer<BrowsePage> listUpdateObserver = data -> {
        if (data != null && data.sort == sortType) {
            updateEmptyState(data);
            bindAdapter(data.pending, data.hasMorePages);
            UiUtils.setupFastScrollIndexer(recyclerView, data, true, showHeaders);
            data.hasMorePages = false;
            listViewModel.syncFlags();
        }
    };
    public final Observer<Integer> indexBarObserver = value -> {
        if (value != null) {
            updateIndexBar(value);
        }
    };
    /**
     * The emitted value is ignored: a server change starts a browse only when this sort has no
     * cache yet.
     */
    public final Observer<String> sortSelectObserver = value -> {
        if (!browseViewModel.hasCache(sortType)) {
            browseViewModel.browse(sortType);
        }
    };
    /**
     * A reload request browses again only when this sort is already cached; uncached sorts are
     * left to sortSelectObserver.
     */
    public final Observer<String> sortDeselectObserver = value -> {
        if (browseViewModel.hasCache(sortType)) {
            browseViewModel.browse(sortType);
        }
    };

    /**
     * Duplicate values are ignored, so the radio list reloads only when the setting actually
     * changes.
     */
    public final Observer<Integer> radioListObserver = value -> {
        if (value != null && value != indexBarMode) {
            indexBarMode = value;
            browseViewModel.reloadRadioList();
        }
    };
    /**
     * The page model is shared by the activity, so pages for other sorts are dropped here.
     */
    public final Observer<BrowsePage> dataObserver = value -> {
        if (value != null && value.sort == sortType) {
            listViewModel.setData(value);
        }
    };
    /*
     * refreshes the list when the changed item belongs to it, then clears the event
     */
    public final Observer<MediaItem> itemChangeObserver = value -> {
        if (value != null) {
            BrowsePage data = listViewModel.convertedLiveData.getValue();
            if (data != null) {
                final boolean exists;
                // items and pending are checked under separate locks, one after the other, and
                // never held together.
                synchronized (data.items) {
                    exists = data.items.contains(value);
                }
                boolean contains;
                synchronized (data.pending) {
                    contains = data.pending.contains(value);
                    contains |= exists;
                }
                // item belongs to this list
                if (contains) {
                    postRefresh(300L);
                }
            }
            // clear the live data
            browseViewModel.updatedItem.postValue(null);
        }
    };
    public final Observer<MediaItem> itemUpdateObserver = value -> {
        // post position change event to list view model
        listViewModel.postIndexOf(value);
    };
    /**
     * Only forwards the position; the actual scroll happens in scrollToObserver when
     * positionLiveData emits.
     */
    public final Observer<Integer> scrollPositionObserver = value -> {
        listViewModel.postIndexForPosition(value);
    };
    /**
     * For sorts other than songs, offset 0 pins the item to the top. Otherwise scrollToPosition
     * moves only as far as needed to bring it into view. refreshList runs even for a null value.
     */
    public final Observer<Integer> scrollToObserver = value -> {
        if (value != null && recyclerView != null) {
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                if (listViewModel.isNotSongSort(sortType)) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(value, 0);
                } else {
                    ((LinearLayoutManager) layoutManager).scrollToPosition(value);
                }
            }
        }
        refreshList();
    };
    /**
     * Any non-null value jumps to the top, and the event is then reset to null so it does not
     * repeat.
     */
    public final Observer<Boolean> scrollTopObserver = loading -> {
        if (loading != null) {
            if (recyclerView != null) {
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, 0);
                }
            }
            browseViewModel.scrollToTop.postValue(null);
        }
    };
    /**
     * A null value counts as false.
     */
    public final Observer<Boolean> tabletObserver = tv -> {
        if (recyclerView instanceof BooleanStateListener) {
            ((BooleanStateListener) recyclerView).onStateChanged(tv == Boolean.TRUE);
        }
    };
    /**
     * Alignment and icon-location changes only need the rows redrawn.
     */
    public final Observer<Integer> displayAlignmentObserver = value -> {
        if (value != null) {
            refreshList();
        }
    };

    /**
     * Trace: if sortingType emits this fragment's sort, later refreshes and updates only set
     * flags. When a different sort arrives, a skipped update reruns updateList, which rebinds and
     * so also covers a refresh. Otherwise a skipped refresh reruns refreshList. Both flags are
     * then cleared.
     */
    public final Observer<EBrowseSort> sortChangeObserver = newSort -> {
        if (newSort == sortType) {
            // defer list updates until the sort changes again
            sortUnchanged = true;
            return;
        }
        sortUnchanged = false;
        if (updatePending) {
            updateList();
        } else if (refreshPending) {
            refreshList();
        }
        updatePending = refreshPending = false;
    };

    @Override
    public void onPause() {
        super.onPause();
        // With the tablet UI, observers follow onPause and onResume rather than only page
        // visibility.
        if (ConfigManager.getInstance().getAppConfig().showTabletUI()) {
            try {
                pauseViewModel();
            } catch (IllegalStateException e) {
                Logger2.warn(TAG, e.toString());
            }
        }
        try {
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                // The state saved below is the newest one, so the pending one-second discard in
                // bindAdapter must not remove it.
                restorePending = false;
                // save the scroll position for this sort
                browseViewModel.scrollStates.put(sortType, recyclerView.getLayoutManager().onSaveInstanceState());
            }
        } catch (Exception e) {
            Logger2.warn(TAG, e.toString());
        }
    }

    private void pauseViewModel() {
        Logger2.debug(TAG, "pauseViewModel vmResumed="+ vmResumed);
        // Does nothing when the observers are already removed.
        if (vmResumed) {
            AppSettings settings = ConfigManager.getInstance().getAppConfig();
            settings.artworkShadowLive.removeObserver(displayObserver);
            settings.browseDirectPlayLive.removeObserver(displayObserver);
            settings.artworkAlignmentLive.removeObserver(displayAlignmentObserver);
            settings.steamIconLocationLive.removeObserver(displayAlignmentObserver);
            settings.radioListUpdated.removeObserver(radioListObserver);
            settings.artistSecondarySortLive.removeObserver(artistSortObserver);
            settings.indexBarLive.removeObserver(indexBarObserver);
            // stop observing data changes
            browseViewModel.browsePage.removeObserver(dataObserver);
            browseViewModel.updatedItem.removeObserver(itemChangeObserver);
            browseViewModel.itemInfoMap.removeObserver(mapObserver);
            browseViewModel.reloadLive.removeObserver(sortDeselectObserver);
            browseViewModel.serverLive.removeObserver(sortSelectObserver);
            browseViewModel.itemUpdatedLive.removeObserver(itemUpdateObserver);
            browseViewModel.scrollPosition.removeObserver(scrollPositionObserver);
            browseViewModel.scrollToTop.removeObserver(scrollTopObserver);
            browseViewModel.sortingType.removeObserver(sortChangeObserver);
            listViewModel.positionLiveData.removeObserver(scrollToObserver);
            listViewModel.convertedLiveData.removeObserver(listUpdateObserver);
            NowPlayingState.getInstance().volumeDragging.removeObserver(tabletObserver);
            vmResumed = false;
        }
    }

    /**
     * notifyDataSetChanged rebinds all rows without changing the item list. It also cancels any
     * queued refreshTask, because this redraw replaces it.
     */
    private void refreshList() {
        Logger2.warn(TAG, "refreshList");
        if (sortUnchanged) {
            refreshPending = true;
            return;
        }
        if (recyclerView == null) {
            //activity not ready
        } else {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                try {
                    recyclerView.removeCallbacks(refreshTask);
                } catch (Exception e) {
                    Logger2.warn(TAG, e.toString());
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reapplies the secondary artist sort to this fragment's sort when the setting changes.
     */
    public final Observer<Integer> artistSortObserver = value -> {
        if (value != null) {
            browseViewModel.applySecondarySort(sortType, value);
        }
    };

    /**
     * The parameter hides the field of the same name, which is left unchanged. Only ON mode turns
     * auto-hide off and shows the bar; every other mode lets it hide.
     */
    private void updateIndexBar(final int indexBarMode) {
        final RecyclerView view = recyclerView;
        if (view instanceof FastScrollRecyclerView) {
            ((FastScrollRecyclerView) view).setAutoHideEnabled(indexBarMode != ToggleMode.ON.getCode());
            if (indexBarMode == ToggleMode.ON.getCode()) {
                // keep showing index bar if user sets it to on
                ((FastScrollRecyclerView) view).showScrollbar();
            }
        }
    }

    private void updateList() {
        final BrowsePage data = listViewModel.convertedLiveData.getValue();
        Logger2.warn(TAG, "updateList data" + ((data != null) ? "!=":"==null"));
        // Same steps as listUpdateObserver, but it reads the current value; it replays an update
        // skipped while sortUnchanged was set.
        if (data != null && data.sort == sortType) {
            updateEmptyState(data);
            bindAdapter(data.pending, data.hasMorePages);
            UiUtils.setupFastScrollIndexer(recyclerView, data, true, showHeaders);
            data.hasMorePages = false;
            listViewModel.syncFlags();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void bindAdapter(ArrayList<MediaItem> items, boolean hasMorePages) {
        final ArrayList<MediaItem> copy;
        synchronized (items) {
            copy = new ArrayList<>(items);
        }
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof SortableAdapter && !hasMorePages && adapter.getItemCount() != 0) {
            // adapter already present, use the optimized update path
            if (sortUnchanged) {
                updatePending = true;
                return;
            }
            ((SortableAdapter)adapter).setItems(copy);
        } else {
            final Context context =  getContext();
            if (context != null) {
                // view holder factory per item class
                final LinkedHashMap classTypes = new LinkedHashMap();
                final BrowseItemViewHolder2.ViewHolderFactory viewHolderFactory = new BrowseItemViewHolder2.ViewHolderFactory(context, browseViewModel, sortType);
                classTypes.put(PlaylistRecord.class, viewHolderFactory);
                classTypes.put(AlbumRequest.class, viewHolderFactory);
                classTypes.put(AlbumSummary.class, viewHolderFactory);
                classTypes.put(AlbumItem.class, viewHolderFactory);
                classTypes.put(TrackItem.class, new BrowseItemViewHolder3.ViewHolderFactory(context, browseViewModel, sortType));
                classTypes.put(TorleniaEntry.class, viewHolderFactory);
                // fallback
                classTypes.put(null, new BrowseItemViewHolder3.ViewHolderFactory(context, browseViewModel, sortType));
                final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                // A last-item position of 0 or more wins, and the saved scroll state is then
                // ignored.
                final int pos = browseViewModel.findLastItemPosition(items);
                if (pos >= 0) {
                    layoutManager.scrollToPositionWithOffset(pos, 0);
                } else if (!copy.isEmpty()) {
                    // restore previous scroll position
                    final Parcelable state = (Parcelable) browseViewModel.scrollStates.get(sortType);
                    if (state != null) {
                        layoutManager.onRestoreInstanceState(state);
                        // The saved state is dropped one second later unless onPause or
                        // onSaveInstanceState has replaced it by then.
                        restorePending = true;
                        recyclerView.postDelayed(() -> {
                            if (restorePending) {
                                // discard the saved state
                                browseViewModel.scrollStates.remove(sortType);
                                restorePending = false;
                            }
                        }, 1000L);
                    }
                }
                // A new adapter and a new layout manager are always installed together, so the
                // restored position applies to the new list.
                recyclerView.setAdapter(new MultiTypeAdapter(copy, classTypes));
                recyclerView.setLayoutManager(layoutManager);
            }
        }
    }

    private void updateEmptyState(BrowsePage data) {
        // The indicator shows only while the page is not ready, the list is empty and the sort
        // allows it. INVISIBLE keeps its layout space.
        final boolean empty = !data.ready && data.pending.isEmpty() && browseViewModel.shouldShowProgress(sortType);
        loadingView.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
    }

    private void setupViewModel() {
        Logger2.debug(TAG, "setupViewModel vmResumed=" + vmResumed);
        // Falls back to the activity lifecycle check below to decide whether to register observers
        // now.
        final ComponentActivity activity = getActivity();
        if (activity != null) {
            // shared with the activity
            browseViewModel = new ViewModelProvider(activity).get(BrowseViewModel3.class);
            // owned by this fragment
            listViewModel = new ViewModelProvider(this).get(BrowseViewModel.class);
            // When the activity is already resumed, the observers are registered now. Otherwise
            // this waits for onPageShown or onResume.
            if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                resumeViewModel();
            }
        }
    }

    /**
     * Observers are bound to the view lifecycle owner, so LiveData also drops them when the view
     * is destroyed. Each observe call delivers the current value once the owner is started, which
     * is why one-shot events such as updatedItem and scrollToTop are reset to null after handling.
     */
    private void resumeViewModel() {
        Logger2.debug(TAG, "resumeViewModel vmResumed="+ vmResumed);
        if (!vmResumed) {
            Logger2.debug(TAG, "resumeViewModel !vmResumed");
            final LifecycleOwner activity = getViewLifecycleOwner();
            final AppSettings settings = ConfigManager.getInstance().getAppConfig();
            settings.artworkShadowLive.observe(activity, displayObserver);
            settings.browseDirectPlayLive.observe(activity, displayObserver);
            settings.artworkAlignmentLive.observe(activity, displayAlignmentObserver);
            settings.steamIconLocationLive.observe(activity, displayAlignmentObserver);
            settings.radioListUpdated.observe(activity, radioListObserver);
            settings.artistSecondarySortLive.observe(activity, artistSortObserver);
            settings.indexBarLive.observe(activity, indexBarObserver);
            browseViewModel.serverLive.observe(activity, sortSelectObserver);
            browseViewModel.reloadLive.observe(activity, sortDeselectObserver);
            // new data ready
            browseViewModel.browsePage.observe(activity, dataObserver);
            browseViewModel.updatedItem.observe(activity, itemChangeObserver);
            browseViewModel.itemInfoMap.observe(activity, mapObserver);
            browseViewModel.itemUpdatedLive.observe(activity, itemUpdateObserver);
            browseViewModel.scrollPosition.observe(activity, scrollPositionObserver);
            // new list, scroll to top
            browseViewModel.scrollToTop.observe(activity, scrollTopObserver);
            browseViewModel.sortingType.observe(activity, sortChangeObserver);
            // update list view
            listViewModel.convertedLiveData.observe(activity, listUpdateObserver);
            // update positions
            listViewModel.positionLiveData.observe(activity, scrollToObserver);
            NowPlayingState.getInstance().volumeDragging.observe(activity, tabletObserver);
            vmResumed = true;
            // The screen is recorded only when a registration actually happens, not on every call.
            settings.setAnalysisScreen("all_song", BrowseListFragment2.class.getSimpleName());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves this sort's scroll position before the shared state is reset. restorePending is
        // cleared so the pending discard keeps this new state.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            restorePending = false;
            browseViewModel.scrollStates.put(sortType, recyclerView.getLayoutManager().onSaveInstanceState());
            browseViewModel.resetState();
            browseViewModel.setZooming(false);
        }
    }

    @Override
    public void onResume() {
        Logger2.debug(TAG, "onResume");
        super.onResume();
        final AppSettings settings = ConfigManager.getInstance().getAppConfig();
        // Only the tablet UI registers observers here; otherwise onPageShown and setupViewModel do
        // it.
        if (settings.showTabletUI()) {
            try {
                resumeViewModel();
            } catch (IllegalStateException e) {
                Logger2.warn(TAG, e.toString());
            }
        }
    }
}
