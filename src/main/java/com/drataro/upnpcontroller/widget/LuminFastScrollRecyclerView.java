/*
 * A fast-scroll RecyclerView with the same touch lock as the lockable list, plus a hit test for
 * whether a screen point lies on the scrollbar strip. Entering the dragging scroll state records a
 * timestamp. isOnScrollbar counts the bar as present only within autoHideDelay of that timestamp,
 * unless forceVisible is set. showScrollbar sets forceVisible only while auto-hide is off, and
 * setAutoHideEnabled clears it.
 */
package com.drataro.upnpcontroller.widget;

import app.resource.DimensionIds;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import util.log.Logger2;
import util.log.UiUtils;

public class LuminFastScrollRecyclerView extends FastScrollRecyclerView implements BooleanStateListener {

    public final static String TAG = LuminFastScrollRecyclerView.class.getName();

    /**
     * Holds the elapsedRealtime milliseconds of the last drag start. The value 0 means no drag has
     * happened yet, and isOnScrollbar then returns false unless the bar is forced visible.
     */
    public long lastScrollTime = 0;
    /**
     * The number of milliseconds after a drag starts during which the scrollbar counts as shown.
     */
    public final long autoHideDelay = 2500;
    public boolean locked;

    public boolean forceVisible;
    public boolean autoHideEnabled = true;
    public final Context context;

    public LuminFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LuminFastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void onStateChanged(boolean state) {
        locked = state;
    }

    @Override
    public void showScrollbar() {
        super.showScrollbar();
        if (!autoHideEnabled) {
            // With auto-hide off, a bar once shown stays pinned, so isOnScrollbar skips the time
            // window.
            forceVisible = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return !locked && super.onInterceptTouchEvent(event);
        } catch (Exception e ) {
            Logger2.error(TAG, e.toString());
            return false;
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
             // Only the start of a drag updates the time; settling and idle states do not. A long
             // fling is therefore measured from when the drag began.
             lastScrollTime = SystemClock.elapsedRealtime();
        }

        super.onScrollStateChanged(state);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return !locked && super.onTouchEvent(event);
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
            return false;
        }
    }

    public boolean isOnScrollbar(int x, int y) {
        // x and y must be screen coordinates, and location is this view's top-left corner on
        // screen.
        Point location = UiUtils.getLocationOnScreen(this);
        int width = getMeasuredWidth();

        if (context == null || width <= 0)
            return false;

        if (!forceVisible) {
            long currentTime = SystemClock.elapsedRealtime();
            // Example: a drag at 10000 ms and a touch at 12000 ms gives a gap of 2000, which is
            // within 2500 and passes. A touch at 13000 ms gives 3000, which is over the limit and
            // returns false.
            if (lastScrollTime == 0 || (currentTime - lastScrollTime) > autoHideDelay)
                return false;
        }

        Resources r = context.getResources();
        if (r == null)
            return false;
        // The dimension comes back in pixels, and the cast truncates it; this is the width of the
        // touchable strip at the right edge.
        final int touchableWidth =  (int) r.getDimension(DimensionIds.scroll_bar_block_size);

        // If the list can scroll vertically
        if (!canScrollVertically(1) && !canScrollVertically(-1))
            return false;

        // Example: with a width of 1080 and a strip of 48, the strip starts at 1032 inside the
        // view, and location.x is then added to get the screen position.
        int scrollbarLeftPosition = width - touchableWidth;

        // We ignore part top bot on height check.
        int scrollbarX = location.x + scrollbarLeftPosition;

        // Only the left edge is tested, and y is never used, so any x at or beyond the strip
        // counts, even past the view's right edge.
        boolean touchableX =  x >= scrollbarX;
        return touchableX;
    }

    public boolean isTouchOnScrollbar(View source, MotionEvent event) {
        if (source == null || event == null)
            return false;

        Point location = UiUtils.getLocationOnScreen(source);

        // event.getX and getY are relative to source, so adding the source's screen position
        // converts them to the screen coordinates isOnScrollbar expects. This lets a different
        // view, such as a parent, run the test.
        int x = location.x + (int) event.getX();
        int y = location.y + (int) event.getY();

        return isOnScrollbar(x, y);
    }

    @Override
    public void setAutoHideEnabled(boolean autoHideEnabled) {
        super.setAutoHideEnabled(autoHideEnabled);
        this.autoHideEnabled = autoHideEnabled;
        // Any pin set by an earlier showScrollbar is dropped here; showScrollbar has to run after
        // this call to pin the bar again.
        forceVisible = false;
    }
}
