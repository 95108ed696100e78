/*
 * Shows a horizontal, scrollable row of sort options between left and right arrow views, and
 * tracks which option is selected. updateAvailable narrows availableSorts to a subset of allSorts,
 * always in allSorts order. Changes made in code go through setSelected or updateAvailable and
 * reach the SortChangedListener with confirmed false. A tap relayed by the adapter through
 * adapterListener reports confirmed true. setupRecycler builds the adapter and CenterLayoutManager
 * once and afterwards only pushes the current list, and arrow visibility is recomputed after each
 * scroll, layout and list update.
 */
package com.drataro.upnpcontroller.widget;

import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.data.EBrowseSort;

import browse.Context2;

import util.log.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class BrowseSortBar extends FrameLayout {

    public Context context;
    public RecyclerView recyclerView;
    public SortableAdapter adapter;
    public CenterLayoutManager layoutManager;
    public View leftButton, rightButton;

    /**
     * Master order of every option. The shown list is filtered from this one, so this order
     * decides the display order, whatever order callers pass.
     */
    public final ArrayList<EBrowseSort> allSorts = new ArrayList<>(Arrays.asList(
            EBrowseSort.SONG, EBrowseSort.ALBUM, EBrowseSort.ARTIST, EBrowseSort.ALBUM_ARTIST,
            EBrowseSort.COMPOSER, EBrowseSort.GENRE, EBrowseSort.YEAR, EBrowseSort.LAST_MOD,
            EBrowseSort.UPNP, EBrowseSort.TIDAL, EBrowseSort.VELTABEX, EBrowseSort.AMAZON,
            EBrowseSort.BRIVALOR, EBrowseSort.RADIO, EBrowseSort.SPOTIFY));
    /**
     * Options currently shown in the row. It starts as all of allSorts until updateAvailable
     * narrows it.
     */
    public final ArrayList<EBrowseSort> availableSorts = new ArrayList<>(allSorts);
    /**
     * Null means nothing is selected, which happens when the requested sort is not available or
     * the list was cleared.
     */
    public EBrowseSort selected;
    public SortChangedListener sortChangedListener;
    /**
     * True only while the user drags the row, so automatic scrolling is not started during a drag.
     */
    public boolean dragging;

    public interface SortChangedListener {
        void onSortChanged(EBrowseSort sort, boolean confirmed);
    }

    /**
     * Handed to each row through Context2.Factory so rows can read the current selection and
     * report taps. This path is the only one that reports confirmed true.
     */
    public final Context2.Callback adapterListener = new Context2.Callback() {
        @Override
        public EBrowseSort getSelectedSort() { return selected; }

        @Override
        public void onSortSelected(EBrowseSort sort, int position) {
            selected = sort;
            // All rows are rebound so each can re-read getSelectedSort after the selection moves.
            if (adapter != null) adapter.notifyDataSetChanged();
            // Through CenterLayoutManager this scroll ends with the tapped option centered.
            if (!dragging) recyclerView.smoothScrollToPosition(position);
            if (sortChangedListener != null) sortChangedListener.onSortChanged(selected, true);
        }
    };

    // ====================== Constructors ======================
    public BrowseSortBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BrowseSortBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // ====================== Initialization ======================
    public final void init(@NonNull Context context) {
        this.context = context;

        // A theme may supply a replacement layout. A result of 0 means none is set, so the default
        // layout is inflated.
        int layoutId = UiUtils.getThemeResourceId(context, ColorIds.override_widget_browse_sort_bar);
        if (layoutId == 0) layoutId = LayoutIds.widget_browse_sort_bar;
        inflate(context, layoutId, this);

        recyclerView = findViewById(ViewIds.rv_sort);
        leftButton = findViewById(ViewIds.iv_left);
        rightButton = findViewById(ViewIds.iv_right);

        leftButton.setOnClickListener(v -> {});
        rightButton.setOnClickListener(v -> {});

        // Must run after the views are found, since it attaches the adapter and layout manager to
        // recyclerView.
        setupRecycler();
    }

    // ====================== Public API ======================
    public void setAvailable(ArrayList<EBrowseSort> sortOptions) {
        updateAvailable(sortOptions, null);
    }

    public void updateAvailable(ArrayList<EBrowseSort> newOptions, EBrowseSort preferredSelection) {
        int oldCount = availableSorts.size();
        // Null clears the row. The listener hears null only if something was selected before.
        if (newOptions == null) {
            availableSorts.clear();
            if (selected != null) {
                selected = null;
                if (sortChangedListener != null) sortChangedListener.onSortChanged(null, false);
            }
            setupRecycler();
        } else {
            // Example: allSorts minus newOptions [YEAR, SONG] leaves the thirteen others, and
            // removing those from allSorts yields [SONG, YEAR]. The allSorts order wins, and
            // entries not in allSorts are dropped.
            ArrayList<EBrowseSort> filteredOut = new ArrayList<>(allSorts);
            filteredOut.removeAll(newOptions);
            availableSorts.clear();
            availableSorts.addAll(allSorts);
            availableSorts.removeAll(filteredOut);

            EBrowseSort oldSelected = selected;
            // The preferred sort wins over the old selection. Either becomes null inside
            // setSelected if it is no longer available, and that call also notifies the listener.
            setSelected(preferredSelection != null ? preferredSelection : oldSelected);

            if (selected != null && oldSelected != selected) {
                // Scrolls only when the selection changed and the list length changed, and never
                // mid-drag.
                if (availableSorts.size() != oldCount && !dragging) {
                    scrollToSelected();
                }
            }
        }
    }

    public void setOnSortChangedListener(SortChangedListener listener) {
        this.sortChangedListener = listener;
    }

    public void setSelected(EBrowseSort sort) {
        EBrowseSort old = selected;
        // There is no fallback here: a null or unavailable sort clears the selection.
        if (!availableSorts.contains(sort)) {
            sort = null;
        }
        selected = sort;
        if (old != sort && sortChangedListener != null) {
            sortChangedListener.onSortChanged(selected, false);
        }
        // Rows and arrows are always refreshed, even when the selection did not change.
        setupRecycler();
    }

    public void scrollToSelected() {
        if (recyclerView == null) return;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            int index = availableSorts.indexOf(selected);
            if (index >= 0) {
                int first = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                // Scrolls only if the selected index lies outside the partly visible range. For
                // example, with items 2 to 5 on screen, index 4 does nothing and index 7 scrolls.
                if (index < first || index > last) {
                    recyclerView.smoothScrollToPosition(index);
                }
            }
        }
    }

    // ====================== Internal Methods ======================
    public final void updateArrowVisibility() {
        // Both arrows hide when there is nothing to scroll through. Otherwise the left arrow hides
        // once item 0 is fully visible and the right one once the last item is. With 6 options and
        // items 0 to 3 fully shown, only the right arrow appears.
        if (availableSorts.isEmpty() || !layoutManager.canScrollHorizontally()) {
            leftButton.setVisibility(INVISIBLE);
            rightButton.setVisibility(INVISIBLE);
        } else {
            leftButton.setVisibility(layoutManager.findFirstCompletelyVisibleItemPosition() == 0 ? INVISIBLE : VISIBLE);
            rightButton.setVisibility(layoutManager.findLastCompletelyVisibleItemPosition() == availableSorts.size() - 1 ? INVISIBLE : VISIBLE);
        }
    }

    public final void setupRecycler() {
        // After the first call only the item list is replaced, so the adapter, layout manager and
        // scroll listener are attached once.
        if (adapter != null) {
            adapter.setItems(availableSorts);
        } else {
            adapter = new SortableAdapter(availableSorts, new Context2.Factory(context, adapterListener));
            layoutManager = new CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // Any state other than DRAGGING, including SETTLING after a fling, clears the
                    // flag.
                    dragging = (newState == RecyclerView.SCROLL_STATE_DRAGGING);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    updateArrowVisibility();
                }
            });
        }
        updateArrowVisibility();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Visible positions are known only after layout, so the arrows are recomputed here too.
        updateArrowVisibility();
    }

}
