/*
 * Shows one sort category's browse list in a RecyclerView, fed by the activity-scoped
 * BrowseViewModel3 and by LiveData settings from AppSettings. onCreateView finds the views,
 * fetches the shared view model (subscribing at once if the activity is already resumed), then
 * config reads the sort type from the arguments and renders whatever page the view model holds.
 * Subscriptions are switched by resumeViewModel and pauseViewModel, guarded by the observing flag,
 * from the page shown/hidden callbacks or, in the tablet UI, from onResume and onPause. Page
 * updates reach showList, which either swaps items into the existing SortableAdapter or builds a
 * new adapter and layout manager and restores the scroll position. While sortingType names this
 * fragment's sort, renders and refreshes are deferred and replayed once it changes.
 */
package app.browse;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.widget.BooleanStateListener;
import com.drataro.upnpcontroller.widget.SortableAdapter;
import com.drataro.upnpcontroller.widget.SwipeTouchListener;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import app.NowPlayingState;
import app.ConfigManager;
import app.browse2.BrowsePage;
import app.browse2.MediaItem;
import app.browse3.BrowseViewModel3;
import app.model.Listener;
import app.model.ToggleMode;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings2.AppSettings;
import ui.browse.BrowseItemViewHolder4;
import util.log.Logger2;
import util.log.UiUtils;

/**
 * Implements Listener so page visibility, through onPageShown and onPageHidden, can attach and
 * detach this list's observers outside the tablet UI.
 */
public class BrowseListFragment extends Fragment implements Listener {
    public final static String TAG = "n1.i6";

    /**
     * Bundle key for the sort type's int value; it is absent when newInstance gets null, and
     * config then calls fromValue(-1).
     */
    private final static String SORT_TYPE_KEY = "SORT_TYPE_KEY";

    /**
     * Puts sortType.getValue() under SORT_TYPE_KEY; a null sort leaves the arguments bundle empty.
     */
    public static BrowseListFragment newInstance(final EBrowseSort sortType) {
        BrowseListFragment fragment = new BrowseListFragment();

        final Bundle args = new Bundle();

        if (sortType != null) {
            args.putInt(SORT_TYPE_KEY, sortType.getValue());
        }

        fragment.setArguments(args);

        return fragment;
    }

    private RecyclerView recyclerView;
    private TextView descriptionView;
    private View progressView;
    private View settingView;

    private BrowseViewModel3 viewModel;

    /**
     * The category this fragment shows; observers compare page.sort and sortingType against it,
     * and it keys viewModel.scrollStates.
     */
    private EBrowseSort sortType;
    /**
     * Set from viewModel.hasIndex(sortType) and passed on to setupFastScrollIndexer.
     */
    private boolean useTabletLayout;
    /**
     * True between resumeViewModel and pauseViewModel, so observers are never registered twice nor
     * removed when not registered.
     */
    private boolean observing;

    /**
     * True while viewModel.sortingType equals this sort; showList and refreshList then only record
     * showPending or refreshPending.
     */
    private boolean sortInProgress;
    private boolean showPending;
    private boolean refreshPending;
    private boolean restorePending;
    /**
     * Set after a new adapter is built when no cached position was used but the view model has a
     * last item for the current sort; the next item swap then scrolls to that item, and any
     * scroll-state change clears it.
     */
    private boolean scrollRestorePending;

    /**
     * Latest RecyclerView scroll state, read by refreshTask to hold refreshes back while the list
     * is settling.
     */
    private int scrollState;
    /**
     * Last radioListUpdated count seen, so the radio list reloads only when the count changes;
     * starting at 0, a first count of 0 triggers no reload.
     */
    private int lastIndex;

    @Override
    public void onPageHidden() {
        pauseViewModel();
    }

    @Override
    public void onPageShown() {
        try {
            // getViewLifecycleOwner throws IllegalStateException when the fragment has no view, so
            // a page shown before its view exists is only logged.
            resumeViewModel();
        } catch (IllegalStateException e) {
            Logger2.log(TAG, e.toString());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        int layoutId = LayoutIds.fragment_browse_list;

        View view = inflater.inflate(layoutId, container, false);

        // config uses recyclerView from findView and viewModel from setupViewModel, so these three
        // calls must stay in this order.
        findView(view);
        setupViewModel();
        config(savedInstanceState);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing observers here resets observing, so the next resumeViewModel registers again
        // against the new view's lifecycle owner.
        pauseViewModel();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing in onPause happens only in the tablet UI; in other layouts, onPageHidden drives
        // detachment.
        if (ConfigManager.getInstance().getAppConfig().showTabletUI()) {
            try {
                pauseViewModel();
            } catch (IllegalStateException e) {
                Logger2.log(TAG, e.toString());
            }
        }

        // Stores the layout state per sort so a later showList that builds a new layout manager
        // can restore it; clearing restorePending stops the delayed task in showList from deleting
        // this fresh state.
        try {
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                restorePending = false;
                viewModel.scrollStates.put(sortType, recyclerView.getLayoutManager().onSaveInstanceState());
            }
        } catch (Exception e) {
            Logger2.log(TAG, e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (ConfigManager.getInstance().getAppConfig().showTabletUI()) {
            try {
                resumeViewModel();
            } catch (IllegalStateException e) {
                Logger2.log(TAG, e.toString());
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);

        // Saves the scroll state as onPause does, also cancels any pending scroll to the last
        // item, and resets view-model state and zooming.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            restorePending = false;
            scrollRestorePending = false;
            viewModel.scrollStates.put(sortType, recyclerView.getLayoutManager().onSaveInstanceState());

            viewModel.resetState();
            viewModel.setZooming(false);
        }
    }

    private void config(final Bundle savedInstanceState) {
        final Bundle config = getArguments();

        if (config != null) {
            // -1 stands for a missing key.
            final int sortCode = config.getInt(SORT_TYPE_KEY, -1);

            sortType = EBrowseSort.fromValue(sortCode);
        }

        // Must follow the sort lookup, since hasIndex depends on sortType.
        useTabletLayout = viewModel.hasIndex(sortType);

        // Any scroll-state change, from the user or from code, cancels a pending scroll to the
        // last item.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                scrollState = newState;
                scrollRestorePending = false;
            }
        });

        // Only on a fresh creation; a fragment restored from saved state keeps the view model's
        // state.
        if (savedInstanceState == null) {
            viewModel.resetState();
            viewModel.setZooming(false);
        }

        // Lets the view model ask which item is at the top of this list; see getCurrentItem.
        viewModel.setCurrentItemProvider(this::getCurrentItem);

        final AppSettings appSettings = ConfigManager.getInstance().getAppConfig();

        int indexBar = appSettings.getIndexBar();

        // Applies the stored index bar mode now; indexBarObserver handles later changes.
        updateFastScroll(indexBar);
        // Renders the page the view model already holds without waiting for the browsePage
        // observer.
        applyViewModel();

        final Context context = getContext();

        // Swipe gestures are attached only in the tablet UI and only when this fragment's sort is
        // the current one.
        if (appSettings.showTabletUI() && context != null && viewModel.isCurrentSort(sortType)) {
            new SwipeTouchListener(context, recyclerView) {
                @Override
                public void onSwipeRight() {
                    viewModel.swipeRight();
                }

                @Override
                public void onSwipeLeft() {
                    viewModel.swipeLeft();
                }
            };
        }

        settingView.setOnClickListener(view -> viewModel.openSettings());
    }

    private void findView(final View view) {
        recyclerView = view.findViewById(ViewIds.rv_list);
        descriptionView = view.findViewById(ViewIds.tv_desc);
        progressView = view.findViewById(ViewIds.pb_data);
        settingView = view.findViewById(ViewIds.tv_setting);
    }

    private void setupViewModel() {
        final ComponentActivity activity = getActivity();

        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(BrowseViewModel3.class);

            if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                resumeViewModel();
            }
        }
    }

    private void pauseViewModel() {
        // Removes every observer that resumeViewModel registers; the two shared observers are
        // removed from both of their sources.
        if (observing) {
            final AppSettings appSettings = ConfigManager.getInstance().getAppConfig();

            appSettings.artworkShadowLive.removeObserver(artworkShadowObserver);
            appSettings.browseDirectPlayLive.removeObserver(artworkShadowObserver);
            appSettings.artworkAlignmentLive.removeObserver(artworkAlignObserver);
            appSettings.steamIconLocationLive.removeObserver(artworkAlignObserver);
            appSettings.radioListUpdated.removeObserver(radioListObserver);
            appSettings.artistSecondarySortLive.removeObserver(artistSortObserver);
            appSettings.indexBarLive.removeObserver(indexBarObserver);

            viewModel.filterText.removeObserver(filterObserver);
            viewModel.sharedFilterText.removeObserver(filterSyncObserver);
            viewModel.browsePage.removeObserver(stateObserver);
            viewModel.updatedItem.removeObserver(itemSelectObserver);
            viewModel.itemInfoMap.removeObserver(mapObserver);
            viewModel.scrollPosition.removeObserver(positionObserver);
            viewModel.scrollToTop.removeObserver(refreshObserver);
            viewModel.sortingType.removeObserver(sortChangeObserver);

            NowPlayingState.getInstance().volumeDragging.removeObserver(radioStateObserver);

            observing = false;
        }
    }

    private void resumeViewModel() {
        if (!observing) {
            // Using the view's lifecycle owner stops delivery once the view is destroyed, even
            // without pauseViewModel.
            final LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
            final AppSettings appSettings = ConfigManager.getInstance().getAppConfig();

            appSettings.artworkShadowLive.observe(lifecycleOwner, artworkShadowObserver);
            // browseDirectPlayLive shares artworkShadowObserver and steamIconLocationLive shares
            // artworkAlignObserver, since a change to either only needs the rows redrawn.
            appSettings.browseDirectPlayLive.observe(lifecycleOwner, artworkShadowObserver);
            appSettings.artworkAlignmentLive.observe(lifecycleOwner, artworkAlignObserver);
            appSettings.steamIconLocationLive.observe(lifecycleOwner, artworkAlignObserver);
            appSettings.radioListUpdated.observe(lifecycleOwner, radioListObserver);
            appSettings.artistSecondarySortLive.observe(lifecycleOwner, artistSortObserver);
            appSettings.indexBarLive.observe(lifecycleOwner, indexBarObserver);

            viewModel.filterText.observe(lifecycleOwner, filterObserver);
            viewModel.sharedFilterText.observe(lifecycleOwner, filterSyncObserver);
            viewModel.browsePage.observe(lifecycleOwner, stateObserver);
            viewModel.updatedItem.observe(lifecycleOwner, itemSelectObserver);
            viewModel.itemInfoMap.observe(lifecycleOwner, mapObserver);
            viewModel.scrollPosition.observe(lifecycleOwner, positionObserver);
            viewModel.scrollToTop.observe(lifecycleOwner, refreshObserver);
            viewModel.sortingType.observe(lifecycleOwner, sortChangeObserver);

            NowPlayingState.getInstance().volumeDragging.observe(lifecycleOwner, radioStateObserver);

            observing = true;
        }
    }

    private void updateFastScroll(final int indexBarMode) {
        // Has an effect only when the layout supplies a FastScrollRecyclerView.
        if (recyclerView instanceof FastScrollRecyclerView) {
            FastScrollRecyclerView fastScrollRecyclerView = (FastScrollRecyclerView) recyclerView;

            // Mode ON turns auto-hide off and shows the scrollbar at once, so it stays visible;
            // any other code lets it hide on its own.
            fastScrollRecyclerView.setAutoHideEnabled(indexBarMode != ToggleMode.ON.getCode());

            if (indexBarMode == ToggleMode.ON.getCode()) {
                ((FastScrollRecyclerView) recyclerView).showScrollbar();
            }
        }
    }

    private void applyViewModel() {
        final BrowsePage page = viewModel.browsePage.getValue();

        // Fragments for different sorts share one browsePage LiveData, so a page for another sort
        // is ignored.
        if (page != null && page.sort == sortType) {
            updateProgress(page);
            descriptionView.setText(page.subtitle);

            // A non-empty pending list takes precedence over items; the boolean tells
            // setupFastScrollIndexer which list it is indexing.
            if (!page.pending.isEmpty()) {
                showList(page.pending, page.hasMorePages);
                UiUtils.setupFastScrollIndexer(recyclerView, page, true, useTabletLayout);
            } else {
                showList(page.items, page.hasMorePages);
                UiUtils.setupFastScrollIndexer(recyclerView, page, false, useTabletLayout);
            }

            // hasMorePages is consumed here: it forces a rebuild in showList once, and later
            // renders of the same page reuse the adapter.
            page.hasMorePages = false;
        }
    }

    private void updateProgress(final BrowsePage page) {
        // The spinner shows only while the page is not ready, both lists are empty and the view
        // model agrees for this sort; INVISIBLE keeps its layout space.
        final boolean showProgress = !page.ready &&
                page.items.isEmpty() &&
                page.pending.isEmpty() &&
                viewModel.shouldShowProgress(sortType);

        progressView.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);
    }

    private void showList(final ArrayList<MediaItem> items, final boolean showLast) {
        // clone the items to prevent concurrency issues
        ArrayList<MediaItem> list;

        // Copies under the source list's own monitor, the same lock this class takes on page.items
        // and page.pending elsewhere.
        synchronized (items) {
            list = new ArrayList<>(items);
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        // Reuse path: an existing non-empty SortableAdapter and no hasMorePages flag; a missing or
        // empty adapter, or the flag, leads to a full rebuild below.
        if (adapter instanceof SortableAdapter && !showLast && adapter.getItemCount() != 0) {
            if (sortInProgress) {
                // sortChangeObserver calls applyViewModel once the sort ends, re-reading the
                // latest page rather than this copy.
                showPending = true;
            } else {
                ((SortableAdapter) adapter).setItems(list);
                if (scrollRestorePending) {
                    scrollToSaved(list);
                }
            }
        } else {
            // Keeps scrollRestorePending only if this is the current sort and a last item exists.
            resetScrollRestore();

            final Context context = getContext();

            if (context != null) {
                final SortableAdapter.ViewHolderFactory factory =
                        new BrowseItemViewHolder4.BrowseItemViewHolderFactory(context, viewModel, sortType);

                recyclerView.setAdapter(new SortableAdapter(list, factory));

                // When the view model's last item is in the new list, its position wins over any
                // saved scroll state.
                final int lastPosition = viewModel.findLastItemPosition(list);
                final LinearLayoutManager layoutManager = new LinearLayoutManager(context);

                boolean showCache = false;

                if (lastPosition >= 0) {
                    showCache = true;
                    layoutManager.scrollToPositionWithOffset(lastPosition, 0);
                } else if (!list.isEmpty()) {
                    // Otherwise the saved layout state for this sort is restored, and only for a
                    // non-empty list.
                    Parcelable restored = viewModel.scrollStates.get(sortType);
                    if (restored != null) {
                        layoutManager.onRestoreInstanceState(restored);
                        restorePending = true;
                        // The restored state is dropped after 1000 ms unless onPause or
                        // onSaveInstanceState cleared restorePending first, in which case they
                        // have just stored a newer state that must survive.
                        recyclerView.postDelayed(() -> {
                            if (restorePending) {
                                viewModel.scrollStates.remove(sortType);
                                restorePending = false;
                            }
                        }, 1000);
                    }
                }

                recyclerView.setLayoutManager(layoutManager);
                // When the list was already positioned on the cached item nothing more is needed;
                // otherwise the next item swap calls scrollToSaved.
                scrollRestorePending = (!showCache && viewModel.isCurrentSort(sortType) && viewModel.getLastItem() != null);
            }
        }

        // An empty radio list shows the settings entry; any other case hides it.
        if (list.isEmpty() && sortType == EBrowseSort.RADIO) {
            settingView.setVisibility(View.VISIBLE);
        } else {
            settingView.setVisibility(View.GONE);
        }
        // The description shows only for an empty list of this one sort type and is hidden
        // otherwise.
        if (list.isEmpty() && sortType == EBrowseSort.AMAZON) {
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

    private void scrollToSaved(final ArrayList<MediaItem> list) {
        // Waits 150 ms and re-checks the flag, so a scroll-state change in between cancels the
        // jump; the flag is cleared once it runs.
        final int position = viewModel.findLastItemPosition(list);
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

        if (manager instanceof LinearLayoutManager && position >= 0) {
            recyclerView.postDelayed(() -> {
                if (scrollRestorePending) {
                    ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
                    scrollRestorePending = false;
                }
            }, 150);
        } else {
            // Without a LinearLayoutManager or with the item absent from the list,
            // resetScrollRestore decides whether to keep waiting.
            resetScrollRestore();
        }
    }

    private void resetScrollRestore() {
        // Clears the flag only when this is not the current sort or no last item exists; otherwise
        // a later swap can still scroll.
        if (!viewModel.isCurrentSort(sortType) || viewModel.getLastItem() == null) {
            scrollRestorePending = false;
        }
    }

    private void refreshList() {
        // Deferred while this sort is running; sortChangeObserver replays it.
        if (sortInProgress) {
            refreshPending = true;
        } else if (recyclerView != null) {
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();

            if (adapter != null) {
                try {
                    // A queued refreshTask is dropped because this refresh covers it.
                    recyclerView.removeCallbacks(refreshTask);
                } catch (Exception e) {
                    Logger2.log(TAG, e.toString());
                }

                adapter.notifyDataSetChanged();

                // Same settings-entry rule as showList, judged by the adapter's item count.
                if (adapter.getItemCount() <= 0 && sortType == EBrowseSort.RADIO) {
                    settingView.setVisibility(View.VISIBLE);
                } else {
                    settingView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Replaces any queued refreshTask, so only one refresh runs, delay ms from the latest call.
     */
    private void scheduleRefresh(long delay) {
        if (recyclerView != null) {
            try {
                recyclerView.removeCallbacks(refreshTask);
            } catch (Exception e) {
                Logger2.log(TAG, e.toString());
            }

            recyclerView.postDelayed(refreshTask, delay);
        }
    }

    private final Observer<? super Boolean> artworkShadowObserver = enabled -> {
        if (enabled != null) {
            refreshList();
        }
    };

    private final Observer<? super Integer> artworkAlignObserver = location -> {
        if (location != null) {
            refreshList();
        }
    };

    /**
     * Forwards a new secondary sort code to the view model for this sort.
     */
    private final Observer<? super Integer> artistSortObserver = code -> {
        if (code != null) {
            viewModel.applySecondarySort(sortType, code);
        }
    };

    private final Observer<? super Integer> indexBarObserver = mode -> {
        if (mode != null) {
            updateFastScroll(mode);
        }
    };

    /**
     * Exactly one of filterObserver and filterSyncObserver acts for a given sort, chosen by
     * usesSharedFilter; neither reads the emitted value, since applyFilter works from the view
     * model.
     */
    private final Observer<? super String> filterObserver = value -> {
        if (!viewModel.usesSharedFilter(sortType)) {
            viewModel.applyFilter(sortType);
        }
    };

    private final Observer<? super String> filterSyncObserver = value -> {
        if (viewModel.usesSharedFilter(sortType)) {
            viewModel.applyFilter(sortType);
        }
    };

    /**
     * Same rendering as applyViewModel, run on every browsePage emission.
     */
    private final Observer<? super BrowsePage> stateObserver = page ->  {
        if (page != null && page.sort == sortType) {
            updateProgress(page);

            descriptionView.setText(page.subtitle);

            if (page.pending.isEmpty() == false)
            {
                showList(page.pending, page.hasMorePages);
                UiUtils.setupFastScrollIndexer(recyclerView, page, true, useTabletLayout);
            }
            else
            {
                showList(page.items, page.hasMorePages);
                UiUtils.setupFastScrollIndexer(recyclerView, page, false, useTabletLayout);
            }

            page.hasMorePages = false;
        }
    };

    /**
     * When the updated item is in either list of the current page, a refresh runs after 100 ms;
     * posting null consumes the event, and the null check skips that echo.
     */
    private final Observer<? super MediaItem> itemSelectObserver = item -> {
        if (item != null) {
            final BrowsePage page = viewModel.browsePage.getValue();

            if (page != null) {
                boolean found;

                synchronized (page.items) {
                    found = page.items.contains(item);
                }

                synchronized (page.pending) {
                    found |= page.pending.contains(item);
                }

                if (found) {
                    scheduleRefresh(100);
                }
            }

            viewModel.updatedItem.postValue(null);
        }
    };

    private final Observer<? super HashMap> mapObserver = map -> {
        if (map != null) {
            refreshList();
        }
    };

    /**
     * A position already on screen scrolls minimally; otherwise it is brought to the top. Example:
     * rows 10 to 20 visible, 15 leaves the list still, 40 puts row 40 at the top. refreshList runs
     * for every emission, null included.
     */
    private final Observer<? super Integer> positionObserver = position -> {
        if (position != null && recyclerView != null) {
            final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

            if (manager != null) {
                if (manager instanceof LinearLayoutManager) {
                    final LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
                    final int firstVisible = layoutManager.findFirstVisibleItemPosition();
                    final int lastVisible = layoutManager.findLastVisibleItemPosition();

                    if (position >= firstVisible && position <= lastVisible) {
                        layoutManager.scrollToPosition(position);
                    } else {
                        layoutManager.scrollToPositionWithOffset(position, 0);
                    }
                } else {
                    manager.scrollToPosition(position);
                }
            }
        }

        refreshList();
    };

    /**
     * Any non-null value scrolls to the first row, then null is posted so the event is handled
     * once.
     */
    private final Observer<? super Boolean> refreshObserver = refresh -> {
        if (refresh != null) {
            if (recyclerView != null) {
                final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

                if (manager instanceof LinearLayoutManager) {
                    final LinearLayoutManager layoutManager = (LinearLayoutManager) manager;

                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            }

            viewModel.scrollToTop.postValue(null);
        }
    };

    /**
     * A value equal to this sort starts deferral; any other value, null included, ends it, replays
     * a deferred render (which already covers a refresh) or else a deferred refresh, and clears
     * both flags.
     */
    private final Observer<? super EBrowseSort> sortChangeObserver = type -> {
        if (type == sortType) {
            sortInProgress = true;
        } else {
            sortInProgress = false;

            if (showPending) {
                applyViewModel();
            } else if (refreshPending) {
                // Apply the refresh that was deferred while sorting
                refreshList();
            }

            showPending = false;
            refreshPending = false;
        }
    };

    private final Observer<? super Integer> radioListObserver = count -> {
        if (count != null && count != lastIndex) {
            lastIndex = count;
            viewModel.reloadRadioList();
        }
    };

    /**
     * Forwards volumeDragging to the list when it implements BooleanStateListener; null counts as
     * false.
     */
    private final Observer<? super Boolean> radioStateObserver = state -> {
        if (recyclerView instanceof BooleanStateListener) {
            ((BooleanStateListener) recyclerView).onStateChanged(state == Boolean.TRUE);
        }
    };

    // Defer the refresh while the list is still settling
    private Runnable refreshTask = () -> {
        // While settling, the refresh is retried every 200 ms until the list leaves that state.
        if (scrollState != RecyclerView.SCROLL_STATE_SETTLING) {
            try {
                refreshList();
            } catch (Exception e) {
                Logger2.log(TAG, e.toString());
            }
        } else {
            scheduleRefresh(200);
        }
    };

    /**
     * Maps the first visible row to the pending list when it is non-empty, else to items, the same
     * choice the rendering makes; no page, no linear layout manager or an index out of range, such
     * as -1 for an empty list, gives null.
     */
    private MediaItem getCurrentItem() {
        MediaItem item = null;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

        if (manager instanceof LinearLayoutManager) {
            final int index = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
            final BrowsePage page = viewModel.browsePage.getValue();

            if (page != null) {
                ArrayList<MediaItem> list = null;

                synchronized (page.pending) {
                    if (!page.pending.isEmpty()) {
                        list = new ArrayList<>(page.pending);
                    }
                }

                synchronized (page.items) {
                    if (list == null) {
                        list = new ArrayList<>(page.items);
                    }
                }

                if (index >= 0 && index < list.size()) {
                    item = list.get(index);
                }
            }
        }

        return item;
    }
}
