/*
 * Shows one browse sort's media items as a zoomable grid, fed by a view model shared across the
 * activity. Observers are built once in the constructor, registered by resumeViewModel and removed
 * by pauseViewModel, which onPageShown/onPageHidden or onResume/onPause call depending on the
 * tablet UI setting. Each page emitted for this sort goes through showList, which either rebuilds
 * the adapter and grid layout manager or swaps the items in place. refreshList only re-binds rows,
 * and both it and showList defer their work while the view model reports this sort as locked.
 * Column count comes from computeSpanCount, pinch scaling and column events, all ending in
 * applySpanCount, while scroll position is saved into the view model in onPause and
 * onSaveInstanceState and restored on the next rebuild.
 */
package app.browse;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ConfigManager;
import app.NowPlayingState;
import app.browse2.BrowsePage;
import app.browse2.MediaItem;
import app.browse3.BrowseViewModel3;
import app.model.Listener;
import app.model.ObjectBuilder;
import app.model.ToggleMode;
import app.resource.DimensionIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings2.AppSettings;

import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.widget.BooleanStateListener;
import com.drataro.upnpcontroller.widget.ScalingRecyclerView;
import com.drataro.upnpcontroller.widget.SortableAdapter;
import com.drataro.upnpcontroller.widget.SwipeTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import ui.browse.BrowseItemViewHolder;

import util.log.Logger2;
import util.log.UiUtils;

public class AlbumBrowseFragment extends Fragment implements Listener
{
    public static final String TAG = "n1.y";

    /**
     * Argument key holding the sort's integer value; when the key is absent, config passes -1 to
     * EBrowseSort.fromValue.
     */
    private static final String SORT_TYPE_KEY = "SORT_TYPE_KEY";

    public ScalingRecyclerView recyclerView;

    public BrowseViewModel3 viewModel;
    public TextView descView;
    /**
     * Last state reported by the scroll listener; refreshRunnable and the column observers read it
     * to avoid changing the list mid-scroll.
     */
    public int scrollState;

    /**
     * Visible only when the list is empty and the sort is RADIO; clicking it asks the view model
     * to open settings.
     */
    public View settingView;

    /**
     * Read from the arguments in config; pages, lock events and saved scroll states are all
     * matched against it.
     */
    public EBrowseSort sortType;

    /**
     * Taken from viewModel.hasIndex once in config and passed on to each fast-scroll indexer
     * setup.
     */
    public boolean indexEnabled;

    /**
     * A refresh was requested while updates were locked.
     */
    public boolean refreshPending;

    /**
     * A new list arrived while updates were locked.
     */
    public boolean showPending;

    /**
     * True while the view model reports this fragment's sort type as locked.
     */
    public boolean updatesLocked;

    public View progressView;

    /**
     * Elapsed-realtime stamp taken in config; column events whose value is not greater than this
     * are ignored.
     */
    public long createTime;

    /**
     * True when we are trying to scroll to a specific position.
     */
    public boolean pendingScroll;

    /**
     * Null until the first rebuild in showList, which replaces it with a new GridLayoutManager
     * each time.
     */
    public GridLayoutManager layoutManager;

    /**
     * Guards resumeViewModel and pauseViewModel so observers are neither added twice nor removed
     * when absent.
     */
    public boolean observing;
    /**
     * Set when auto scaling the number of columns.
     */
    public int currentSpanCount;

    /**
     * Last radio list version seen; it starts at 0, so a first value of 0 does not trigger a
     * reload.
     */
    public int radioListVersion;

    public final Runnable refreshRunnable;

    /**
     * Given to the view model in config; it returns the page item at the first visible position,
     * or null.
     */
    public final ObjectBuilder currentItemProvider;

    public final Observer<Boolean> displaySettingObserver;

    public final Observer<Integer> iconSettingObserver;

    public final Observer<Integer> radioListObserver;

    public final Observer<Integer> secondarySortObserver;

    public final Observer<Integer> indexBarObserver;

    public final Observer<String> serverObserver;

    public final Observer<String> reloadObserver;

    public final Observer<BrowsePage> pageObserver;

    public final Observer<MediaItem> itemObserver;

    public final Observer<HashMap> itemMapObserver;

    public final Observer<Integer> scrollPositionObserver;

    public final Observer<Boolean> scrollToTopObserver;

    public final Observer<EBrowseSort> lockObserver;

    public final Observer<Boolean> listStateObserver;

    public final Observer<Long> increaseColumnsObserver;

    public final Observer<Long> decreaseColumnsObserver;

    /**
     * Every callback is created once here so that pauseViewModel can remove the same instances
     * resumeViewModel registered.
     */
    public AlbumBrowseFragment() {
        refreshRunnable = () -> {
            // While a fling is settling, the refresh retries every 200 ms instead of notifying the
            // adapter mid-motion.
            if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                scheduleRefresh(200L);
                return;
            }
            try
            {   Logger2.debug(TAG, "refreshListRunnable");
                refreshList();
            }
            catch (Exception e)
            {Logger2.error(TAG, e.toString());}
        };
        currentItemProvider = () ->
        {
            LinearLayoutManager linearLayoutManager = layoutManager;
            MediaItem ret = null;
            // The page items are copied under their own lock, and the bounds check covers
            // findFirstVisibleItemPosition returning -1 when nothing is visible.
            if (linearLayoutManager != null)
            {
                int position = linearLayoutManager.findFirstVisibleItemPosition();
                BrowsePage browsePage = viewModel.browsePage.getValue();
                if (browsePage != null)
                {
                    final ArrayList<MediaItem> browsePageList;
                    synchronized(browsePage.items)
                    {
                        browsePageList = new ArrayList<>(browsePage.items);
                    }
                    if (position >= 0 && position < browsePageList.size())
                    {
                        ret = browsePageList.get(position);
                    }
                }
            }
            return ret;
        };
        displaySettingObserver = value -> {
            if (value != null) {
                refreshList();
            }
        };
        iconSettingObserver = value -> {
            if (value != null) {
                refreshList();
            }
        };
        radioListObserver = value -> {
            // The Integer is unboxed against the int field, so the reload runs only when the
            // posted version differs from the last one seen.
            if (value != null && value != radioListVersion) {
                radioListVersion = value;
                viewModel.reloadRadioList();
            }
        };
        secondarySortObserver = value -> {
            if (value != null) {
                viewModel.applySecondarySort(sortType, value);
            }
        };
        indexBarObserver = value -> {
            if (value != null) {
                updateIndexBar(value);
            }
        };
        // Triggers a browse only when nothing is cached for this sort, while reloadObserver below
        // triggers one only when a cache exists.
        serverObserver = value -> {
            if (!viewModel.hasCache(sortType)) {
                viewModel.browse(sortType);
            }
        };
        reloadObserver = value -> {
            if (viewModel.hasCache(sortType)) {
                viewModel.browse(sortType);
            }
        };
        // The view model is shared across the activity, so pages for other sorts are ignored.
        // hasMorePages is cleared after use so a later redelivery of the same page swaps items instead of
        // rebuilding.
        pageObserver = page -> {
            if (page != null && page.sort == sortType) {
                updateProgressVisibility(page);
                descView.setText(page.subtitle);
                showList(page.items, page.hasMorePages);
                UiUtils.setupFastScrollIndexer(recyclerView, page, false, indexEnabled);
                page.hasMorePages = false;
            }
        };
        // The list refreshes after 100 ms only if the updated item belongs to the current page;
        // posting null clears the event so a later re-observe does not repeat it.
        itemObserver = item -> {
            if (item != null) {
                BrowsePage page = viewModel.browsePage.getValue();
                if (page != null) {
                    boolean contains;
                    synchronized (page.items) {
                        contains = page.items.contains(item);
                        recyclerView.getLayoutManager();
                    }
                    if (contains) {
                        scheduleRefresh(100L);
                    }
                }
                viewModel.updatedItem.postValue(null);
            }
        };
        itemMapObserver = map -> {
            if (map != null) {
                refreshList();
            }
        };
        // A position already on screen uses scrollToPosition for the smallest move, and any other
        // position is pinned to the top. refreshList runs even when the position is null.
        scrollPositionObserver = position -> {
            if (position != null && layoutManager != null) {
                if (position >= layoutManager.findFirstVisibleItemPosition()
                        && position <= layoutManager.findLastVisibleItemPosition()) {
                    layoutManager.scrollToPosition(position);
                } else {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
            refreshList();
        };
        // One-shot request; posting null afterwards keeps a redelivered value from scrolling
        // again.
        scrollToTopObserver = value -> {
            if (value != null) {
                LinearLayoutManager manager = layoutManager;
                if (manager != null) {
                    manager.scrollToPositionWithOffset(0, 0);
                }
                viewModel.scrollToTop.postValue(null);
            }
        };
        // When the view model's sorting type equals this sort, updates freeze. Any other value
        // unlocks and replays at most one deferred action, and a pending show wins over a pending
        // refresh because applyCurrentItem rebuilds or swaps the whole list.
        lockObserver = sort -> {
            if (sort == sortType) {
                updatesLocked = true;
                return;
            }
            updatesLocked = false;
            if (showPending) {
                applyCurrentItem();
            } else if (refreshPending) {
                refreshList();
            }
            showPending = false;
            refreshPending = false;
        };
        // Only Boolean.TRUE counts as dragging; null and false both report false to the list.
        listStateObserver = value -> {
            BooleanStateListener listener = recyclerView;
            if (listener != null) {
                listener.onStateChanged(value == Boolean.TRUE);
            }
        };
        // Adds at most one column, capped by how many minimum-width items fit. Example: width 1080
        // px, minimum 200 px, 3 columns gives min((int)(5.4 + 0.5) = 5, 4) = 4, and the item width
        // becomes 270. The event is then cleared by posting null.
        increaseColumnsObserver = time -> {
            if (time != null) {
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.scaling && time > createTime) {
                    int availableWidth = recyclerView.getMeasuredWidth();
                    GridLayoutManager glm = layoutManager;
                    if (glm != null && availableWidth != 0) {
                        int currentCount = glm.getSpanCount();
                        int length = Math.min((int) (availableWidth
                                / getResources().getDimension(DimensionIds.browse_grid_min_width) + 0.5), currentCount + 1);
                        if (currentCount != length) {
                            applySpanCount(length);
                            viewModel.setItemWidth(availableWidth / length);
                            refreshList();
                        }
                    }
                }
                NowPlayingState.getInstance().increaseColumns.postValue(null);
            }
        };
        // Removes one column with a floor of 1, so at one column the event only clears itself.
        decreaseColumnsObserver = time -> {
            if (time != null) {
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.scaling && time > createTime) {
                    int availableWidth = recyclerView.getMeasuredWidth();
                    GridLayoutManager glm = layoutManager;
                    if (glm != null && availableWidth != 0) {
                        int currentCount = glm.getSpanCount();
                        int length = Math.max(1, currentCount - 1);
                        if (currentCount != length) {
                            applySpanCount(length);
                            viewModel.setItemWidth(availableWidth / length);
                            refreshList();
                        }
                    }
                }
                NowPlayingState.getInstance().decreaseColumns.postValue(null);
            }
        };
    }

    /**
     * A null sort leaves the argument key absent, so config resolves the sort from -1.
     */
    @NonNull
    public static AlbumBrowseFragment newInstance(EBrowseSort sort) {
        AlbumBrowseFragment fragment = new AlbumBrowseFragment();
        Bundle bundle = new Bundle();
        if (null != sort)
        {
            bundle.putInt(SORT_TYPE_KEY, sort.getValue());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Removes exactly the set of observers resumeViewModel registers, on the same sources.
     */
    private void pauseViewModel() {
        if (observing)
        {
            AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
            appSettings.artworkShadowLive.removeObserver(displaySettingObserver);
            appSettings.browseDirectPlayLive.removeObserver(displaySettingObserver);
            appSettings.artworkAlignmentLive.removeObserver(iconSettingObserver);
            appSettings.steamIconLocationLive.removeObserver(iconSettingObserver);
            appSettings.radioListUpdated.removeObserver(radioListObserver);
            appSettings.artistSecondarySortLive.removeObserver(secondarySortObserver);
            appSettings.indexBarLive.removeObserver(indexBarObserver);

            viewModel.serverLive.removeObserver(serverObserver);
            viewModel.reloadLive.removeObserver(reloadObserver);

            viewModel.browsePage.removeObserver(pageObserver);
            viewModel.updatedItem.removeObserver(itemObserver);
            viewModel.itemInfoMap.removeObserver(itemMapObserver);
            viewModel.scrollPosition.removeObserver(scrollPositionObserver);
            viewModel.scrollToTop.removeObserver(scrollToTopObserver);

            viewModel.sortingType.removeObserver(lockObserver);
            NowPlayingState.getInstance().volumeDragging.removeObserver(listStateObserver);

            NowPlayingState.getInstance().increaseColumns.removeObserver(increaseColumnsObserver);
            NowPlayingState.getInstance().decreaseColumns.removeObserver(decreaseColumnsObserver);
            observing = false;
        }
    }

    /**
     * Does the same work as pageObserver but pulls the current page itself; it runs once the list
     * is measured and when an unlock finds a deferred show.
     */
    private void applyCurrentItem()
    {
        BrowsePage value = viewModel.browsePage.getValue();
        if (value == null || value.sort != sortType) {
            return;
        }
        updateProgressVisibility(value);
        descView.setText(value.subtitle);
        showList(value.items, value.hasMorePages);
        UiUtils.setupFastScrollIndexer(recyclerView, value, false, indexEnabled);
        value.hasMorePages = false;
    }

    /**
     * Needs findView and setupViewModel to have run first, since it uses recyclerView, settingView
     * and viewModel.
     */
    private void config(Bundle savedInstance)
    {
        Bundle bundle = getArguments();
        if (bundle != null) {
            sortType = EBrowseSort.fromValue(bundle.getInt(SORT_TYPE_KEY, -1));
        }

        createTime = SystemClock.elapsedRealtime();
        indexEnabled = viewModel.hasIndex(sortType);

        // A fresh creation clears view model state, while a recreation keeps it because
        // onSaveInstanceState already reset it when saving.
        if (savedInstance == null)
        {
            viewModel.resetState();
            viewModel.setZooming(false);
        }

        // When a pinch ends, the final scale is turned into a new column count, and the item width
        // and adapter are updated only if that count changed.
        recyclerView.setOnScaleFinishListener((ff) ->
        {
            float scale = ff;
            int availableWidth = recyclerView.getMeasuredWidth();
            int length;
            GridLayoutManager glm = layoutManager;
            if (glm != null && availableWidth != 0)
            {
                int currentCount = glm.getSpanCount();
                length = scaleSpanCount(availableWidth, currentCount, scale);
                if (currentCount != length)
                {
                    applySpanCount(length);
                    viewModel.setItemWidth(availableWidth / length);
                    refreshList();
                }
            }
        });
        recyclerView.setOnZoomingListener((ff) ->
        {
            boolean zooming = ff;
            viewModel.setZooming(zooming);
        });

        viewModel.setCurrentItemProvider(currentItemProvider);

        updateIndexBar(ConfigManager.getInstance().getAppConfig().getIndexBar());
        // Deferred until measured so that getDesiredSpanCount can read a real width instead of
        // returning 0.
        UiUtils.runWhenMeasured(recyclerView, this::applyCurrentItem);

        // Recomputes columns only on a width change and only after a span count has been applied
        // once.
        recyclerView.setOnSizeChangeListener((w, h, oldw, oldh) ->
        {
            if (oldw != w)
            {
                if (currentSpanCount > 0)
                {
                    applySpanCount(computeSpanCount(w));
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState)
            {
                Logger2.debug(TAG, "onScrollStateChanged newState:" + newState);
                scrollState = newState;
                // Any scroll state change clears pendingScroll, so the user's own scrolling
                // cancels a delayed restore in scrollToSavedPosition.
                pendingScroll = false;
            }
        });

        Context context = getContext();
        // Swipe navigation is attached only with the tablet UI, and only for the sort that is
        // current at configuration time.
        if (ConfigManager.getInstance().getAppConfig().showTabletUI() && context != null && viewModel.isCurrentSort(sortType)) {
            new SwipeTouchListener(context, recyclerView) {
                @Override
                public void onSwipeLeft() {
                    viewModel.swipeLeft();
                }

                @Override
                public void onSwipeRight() {
                    viewModel.swipeRight();
                }
            };
        }

        settingView.setOnClickListener(v -> viewModel.openSettings());
    }

    private void findView(@NonNull View view)
    {
        recyclerView = view.findViewById(ViewIds.rv_list);
        descView = view.findViewById(ViewIds.tv_desc);
        progressView = view.findViewById(ViewIds.pb_data);
        settingView = view.findViewById(ViewIds.tv_setting);
    }

    /**
     * Scoped to the activity, so every fragment of this type shares one view model. Observers
     * start here only if the activity is already resumed; otherwise onPageShown or onResume starts
     * them.
     */
    private void setupViewModel() {
        final ComponentActivity fa = getActivity();
        if (fa != null) {
            viewModel = new ViewModelProvider(fa).get(BrowseViewModel3.class);

            final Lifecycle lifecycle = fa.getLifecycle();
            Lifecycle.State currentState = lifecycle.getCurrentState();
            if (currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                resumeViewModel();
            }
        }
    }

    private void refreshList()
    {
        // Locked updates are recorded and replayed by lockObserver when the lock clears.
        if (updatesLocked)
        {
            refreshPending = true;
            return;
        }
        RecyclerView recycler = recyclerView;
        if (null != recycler) {
            RecyclerView.Adapter adapter = recycler.getAdapter();
            if (null != adapter) {
                try {
                    // Removing callbacks cancels any scheduled refresh, because this immediate one
                    // supersedes it.
                    recycler.removeCallbacks(refreshRunnable);
                }
                catch (Exception e)
                {Logger2.error(TAG, e.toString());}
                Logger2.debug(TAG, "real refreshList");

                adapter.notifyDataSetChanged();

                if (adapter.getItemCount() <= 0 && sortType == EBrowseSort.RADIO) {
                    settingView.setVisibility(View.VISIBLE);
                } else {
                    settingView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Observers are bound to the view lifecycle owner, and LiveData delivers current values to new
     * observers, so the existing page reaches pageObserver as soon as the view is active.
     */
    private void resumeViewModel()
    {
        if (!observing)
        {
            LifecycleOwner owner = getViewLifecycleOwner();
            AppSettings settings = ConfigManager.getInstance().getAppConfig();

            settings.artworkShadowLive.observe(owner, displaySettingObserver);
            settings.browseDirectPlayLive.observe(owner, displaySettingObserver);
            settings.artworkAlignmentLive.observe(owner, iconSettingObserver);
            settings.steamIconLocationLive.observe(owner, iconSettingObserver);
            settings.radioListUpdated.observe(owner, radioListObserver);
            settings.artistSecondarySortLive.observe(owner, secondarySortObserver);
            settings.indexBarLive.observe(owner, indexBarObserver);

            viewModel.serverLive.observe(owner, serverObserver);
            viewModel.reloadLive.observe(owner, reloadObserver);

            viewModel.browsePage.observe(owner, pageObserver);
            viewModel.updatedItem.observe(owner, itemObserver);
            viewModel.itemInfoMap.observe(owner, itemMapObserver);

            viewModel.scrollPosition.observe(owner, scrollPositionObserver);

            viewModel.scrollToTop.observe(owner, scrollToTopObserver);

            viewModel.sortingType.observe(owner, lockObserver);

            NowPlayingState.getInstance().volumeDragging.observe(owner, listStateObserver);

            NowPlayingState.getInstance().increaseColumns.observe(owner, increaseColumnsObserver);
            NowPlayingState.getInstance().decreaseColumns.observe(owner, decreaseColumnsObserver);

            observing = true;
            settings.setAnalysisScreen("album", AlbumBrowseFragment.class.getSimpleName());
        }
    }

    /**
     * Takes the smaller of the counts allowed by the minimum width and by the stored item width,
     * each rounded. Example: width 1080, minimum 200, item width 300 gives min(5, (int)(3.6 + 0.5)
     * = 4) = 4. A stored width of 0 falls back to the default dimension.
     */
    public final int computeSpanCount(int availableWidth)
    {
        float itemWidth = viewModel.getItemWidth();
        if (itemWidth == 0f)
        {
            itemWidth = getResources().getDimension(DimensionIds.browse_grid_default_width);
        }
        return Math.min( (int) (((float) availableWidth / getResources().getDimension(DimensionIds.browse_grid_min_width)) + 0.5),
                                                (int)((float) availableWidth / itemWidth + 0.5f));
    }

    /**
     * The raw result is about currentCount / scale, rounded. Example: 4 columns at scale 1.5 gives
     * (int)(2.67 + 0.5) = 3. A scale within 0.95 to 1.05 that rounds back to the same count keeps
     * it. Any other scale above 1 removes at least one column with a floor of 1.
     */
    public final int scaleSpanCount(float w, int currentCount, float scale) {
        int result = (int) (w / (w / currentCount * scale) + 0.5);
        if (result == currentCount && scale < 1.05f && scale > 0.95f) {
            result = currentCount;
        } else if (scale > 1f) {
            result = Math.max(1, Math.min(result, currentCount - 1));
        } else if (scale < 1f) {
            // Zooming out adds at least one column, limited by the minimum item width.
            result = Math.min((int) ((w / (getResources().getDimension(DimensionIds.browse_grid_min_width))) + 0.5),
                    Math.max(result, currentCount + 1));
            applySpanCount(result);
        } else {
            result = currentCount;
        }

        return result;
    }

    /**
     * Keeps pendingScroll only when this is the view model's current sort and a last item is
     * recorded.
     */
    public final void resetPendingScroll()
    {
        if (viewModel.isCurrentSort(sortType) && viewModel.getLastItem() != null)
        {
            return;
        }
        pendingScroll = false;
    }

    /**
     * The jump to the last item's position is delayed 150 ms and skipped if a scroll state change
     * cleared pendingScroll in the meantime.
     */
    public final void scrollToSavedPosition(ArrayList<MediaItem> dataList)
    {
        int groupPosition = viewModel.findLastItemPosition(dataList);
        if (layoutManager == null || groupPosition < 0)
        {
            resetPendingScroll();
        }
        else
        {
            recyclerView.postDelayed(() ->
            {
                if (pendingScroll)
                {
                    layoutManager.scrollToPositionWithOffset(groupPosition, 0);
                    pendingScroll = false;
                }
            }, 150L);
        }
    }

    /**
     * Returns 0 when no span is set and the list is unmeasured; showList then skips the rebuild.
     */
    public final int getDesiredSpanCount() {
        int result = 0;
        if (currentSpanCount > 0) {
            result = currentSpanCount;
        } else {
            int width = recyclerView.getMeasuredWidth();
            if (width > 0) {
                result = computeSpanCount(width);
            }
        }
        return result;
    }

    /**
     * Debounces refreshes: each call replaces any refresh still waiting to run.
     */
    public final void scheduleRefresh(long delay) {
        RecyclerView recycler = recyclerView;
        if (recycler != null) {
            try {
                recycler.removeCallbacks(refreshRunnable);
            } catch (Exception e) {
                Logger2.error(TAG, e.toString());
            }
            recycler.postDelayed(refreshRunnable, delay);
        }
    }

    /**
     * The pinch limits follow the column count. Example: width 1080 and 4 spans give an ideal item
     * width of 270, a max scale of max(1.5, 4) = 4 and a min scale of min(0.9, 200 / 270 ≈ 0.74) =
     * 0.74.
     */
    public final void applySpanCount(int value) {
        int spanCount = Math.max(1, value);
        currentSpanCount = spanCount;
        ScalingRecyclerView recycler = recyclerView;
        if (null != recycler) {
            recycler.setSpanCount(spanCount);
        }
        UiUtils.runWhenMeasured(recyclerView, () -> {
            final int availableWidth = recyclerView.getMeasuredWidth();
            if (availableWidth != 0) {
                float idealItemWidth = availableWidth / (float)spanCount;
                float maxScale = Math.max(1.5f, spanCount);
                float minScale = Math.min(0.9f, getResources().getDimension(DimensionIds.browse_grid_min_width) / idealItemWidth);

                recyclerView.setMaxScale(maxScale);
                recyclerView.setMinScale(minScale);
                recyclerView.setEnable(true);
            }
        });
    }

    /**
     * Rebuilds when there is no SortableAdapter yet, when reset is set or when the adapter is
     * empty; otherwise the items are swapped in place. The list is copied under its own lock, and
     * the adapter only ever holds that copy.
     */
    public final void showList(@NonNull ArrayList<MediaItem> dataList, boolean reset)
    {
        ArrayList<MediaItem> copy;
        synchronized(dataList)
        {
            copy = new ArrayList<>(dataList);
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof SortableAdapter) || reset || adapter.getItemCount() == 0)
        {
            resetPendingScroll();

            Context context = getContext();
            final int desiredCount = getDesiredSpanCount();
            if (null != context && desiredCount != 0)
            {
                applySpanCount(desiredCount);

                layoutManager = new GridLayoutManager(context, currentSpanCount);

                // Restoring position prefers the view model's last item. Failing that, it uses the
                // saved layout state for this sort, which is removed after one use.
                final int groupPosition = viewModel.findLastItemPosition(copy);
                if (groupPosition >= 0)
                {
                    layoutManager.scrollToPositionWithOffset(groupPosition, 0);
                    pendingScroll = false;
                }
                else
                {
                    if (!copy.isEmpty())
                    {
                        Logger2.debug(TAG,"Load list pos of:" + sortType);
                        Parcelable state = viewModel.scrollStates.get(sortType);
                        if (state != null)
                        {
                            layoutManager.onRestoreInstanceState(state);
                            viewModel.scrollStates.remove(sortType);
                        }
                    }
                    pendingScroll = viewModel.isCurrentSort(sortType) && viewModel.getLastItem() != null;
                }

                recyclerView.setAdapter(new SortableAdapter(copy, new BrowseItemViewHolder.ViewHolderFactory(context, viewModel, sortType)));
                recyclerView.setLayoutManager(layoutManager);
            }
        }
        else
        {
            // While locked, the new list is not applied; showPending makes lockObserver replay the
            // current page later.
            if (!updatesLocked)
            {
                ((SortableAdapter) adapter).setItems(copy);
                if (pendingScroll)
                {
                    scrollToSavedPosition(copy);
                }
            }
            else
            {
                showPending = true;
            }
        }

        // These visibility rules run on both paths, after pageObserver has already set the
        // description text.
        if (copy.isEmpty() && sortType == EBrowseSort.RADIO) {
            settingView.setVisibility(View.VISIBLE);
        } else {
            settingView.setVisibility(View.GONE);
        }
        if (copy.isEmpty() && sortType == EBrowseSort.AMAZON) {
            descView.setVisibility(View.VISIBLE);
        } else {
            descView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the spinner only for a page that is not ready, has no items and is one the view model
     * wants progress for. INVISIBLE keeps the view's layout space.
     */
    public final void updateProgressVisibility(BrowsePage browsePage) {
        int visibility = View.INVISIBLE;
        if (!browsePage.ready && browsePage.items.isEmpty() && viewModel.shouldShowProgress(sortType)) {
            visibility = View.VISIBLE;
        }

        progressView.setVisibility(visibility);
    }

    /**
     * With the mode ON, the scrollbar stays visible; any other mode lets it auto-hide.
     */
    public final void updateIndexBar(int browseMode) {

        if (Objects.nonNull(recyclerView)) {
            recyclerView.setAutoHideEnabled(browseMode != ToggleMode.ON.getCode());
            if (browseMode == ToggleMode.ON.getCode()) {
                recyclerView.showScrollbar();
            }
        }
    }

    @Override
    public void onPageHidden()
    {
        pauseViewModel();
    }

    @Override
    public void onPageShown()
    {
        try
        {
            resumeViewModel();
        }
        catch (IllegalStateException e)
        {Logger2.error(TAG, e.toString());}
    }

    /**
     * The order matters: views are found before the view model is obtained, and config uses both.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup group, Bundle savedInstance)
    {
        View view = inflater.inflate(LayoutIds.fragment_browse_album, group, false);
        findView(view);
        setupViewModel();
        config(savedInstance);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        pauseViewModel();
    }

    /**
     * With the tablet UI, observers follow pause and resume. The layout state is saved here under
     * this sort so that the next rebuild in showList can restore it.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // With the tablet UI, observers follow pause and resume. Otherwise onPageHidden and onPageShown
        // manage them.
        if (ConfigManager.getInstance().getAppConfig().showTabletUI())
        {
            try
            {
                pauseViewModel();
            }
            catch (IllegalStateException e)
            {Logger2.error(TAG, e.toString());}
        }
        try
        {
            RecyclerView recycler = recyclerView;
            if (recycler != null && recycler.getLayoutManager() != null)
            {
                Logger2.debug(TAG, "Save list pos of:" + sortType);
                viewModel.scrollStates.put(sortType, recyclerView.getLayoutManager().onSaveInstanceState());
            }
        }
        catch (Exception e)
        {Logger2.error(TAG, e.toString());}
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (ConfigManager.getInstance().getAppConfig().showTabletUI())
        {
            try
            {
                resumeViewModel();
            }
            catch (IllegalStateException e)
            {Logger2.error(TAG, e.toString());}
        }
    }

    /**
     * Besides saving the layout state, this clears pendingScroll and resets view model state,
     * which is why config skips its own reset when savedInstance is non-null.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        RecyclerView recycler = recyclerView;
        if (recycler != null && recycler.getLayoutManager() != null)
        {
            Logger2.debug(TAG, "Save list pos of:" + sortType);
            pendingScroll = false;
            viewModel.scrollStates.put(sortType, recyclerView.getLayoutManager().onSaveInstanceState());
            viewModel.resetState();
            viewModel.setZooming(false);
        }
    }
}
