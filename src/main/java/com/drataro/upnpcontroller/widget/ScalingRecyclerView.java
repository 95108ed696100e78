/*
 * FastScrollRecyclerView that adds a two-finger pinch gesture, forwards touches to rows whose
 * holders are touch listeners, and supports a touch lock. onTouchEvent first routes each event
 * through handleZoomTouch. That method uses findHolderAt to track the row under the finger, and
 * cancels the row's touch when the finger lands on the scroll bar edge, moves to another row or
 * the list starts scrolling. The pinch records both pointer ids and the starting finger distance
 * when the second finger goes down, then updates scaleFactor on each move for onDraw. When a
 * finger lifts, it reports the scale reached through OnScaleFinishListener. setSpanCount changes a
 * grid's column count while keeping the top row in place.
 */
package com.drataro.upnpcontroller.widget;

import app.model.BooleanCallback;
import app.resource.DimensionIds;
import util.log.Logger2;
import util.log.UiUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class ScalingRecyclerView extends FastScrollRecyclerView implements BooleanStateListener {

    public static final String LOG_TAG = ScalingRecyclerView.class.getName();


    public interface OnSizeChangeListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public final Context context;

    public interface OnScaleFinishListener {
        void onScaleFinished(float scale);
    }

    /**
     * Set through onStateChanged; while true, touches are neither intercepted nor handled.
     */
    public boolean touchLocked;
    public OnSizeChangeListener sizeChangeListener;
    /**
     * True from the second finger down until ACTION_UP or ACTION_CANCEL; onDraw applies
     * scaleFactor only while it is set.
     */
    public boolean scaling;
    public boolean scalingEnabled;
    /**
     * Finger distance in pixels when the pinch began; scaleFactor is measured against it. It
     * starts at 1.0 rather than zero.
     */
    public double initialSpan;
    public float scaleFactor;
    public float minScale;
    public float maxScale;
    public OnScaleFinishListener scaleFinishListener;

    public BooleanCallback zoomingListener;
    /**
     * Pointer ids of the first and second finger, -1 when there is none.
     */
    public int primaryPointerId;
    public int secondaryPointerId;
    /**
     * Kept here instead of being passed to View, so onTouchEvent can call it after the pinch
     * handling and before RecyclerView's own handling.
     */
    public View.OnTouchListener touchListener;

    public int scrollState;
    /**
     * elapsedRealtime of the last drag start, or 0 before any drag; isInScrollBarArea measures its
     * timeout from this value.
     */
    public long lastScrollTime;
    /**
     * Milliseconds after a drag starts during which the right edge still counts as scroll bar.
     */
    public final long scrollBarHideDelay = 2500;
    /**
     * Last column count applied by setSpanCount, -1 until the first call.
     */
    public int spanCount;

    /**
     * Row currently receiving forwarded touch events, null when there is none.
     */
    public RecyclerView.ViewHolder activeTouchHolder;

    public boolean autoHideEnabled;
    /**
     * Set when the scroll bar is shown while auto-hide is off; it makes the scroll bar edge active
     * without the drag timeout.
     */
    public boolean autoHideArmed;

    @Override
    public void onStateChanged(boolean on) {
        touchLocked = on;
    }

    @Override
    public void showScrollbar() {
        super.showScrollbar();

        if (!autoHideEnabled) {
            autoHideArmed = true;
        }
    }

    /**
     * The event is converted to screen coordinates so it can be compared with row positions from
     * UiUtils. A down while idle picks the row under the finger and forwards the event to it if
     * that row is an OnTouchListener. On later events the row gets ACTION_OUTSIDE and is dropped
     * once the finger leaves it, or gets ACTION_CANCEL once scrolling begins. Otherwise it
     * receives the event itself.
     */
    public final void handleZoomTouch(MotionEvent e) {

        // Touches on the scroll bar edge belong to the fast scroller, so any row touch in progress
        // is cancelled.
        if (isInScrollBarArea(e)) {
            if (activeTouchHolder != null) {
                cancelHolderTouch(e);
            }
        } else {
            Point rvPos = UiUtils.getLocationOnScreen(this);
            int x = rvPos.x + (int) e.getX();
            int y = rvPos.y + (int) e.getY();

            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    activeTouchHolder = findHolderAt(x, y);

                    if (activeTouchHolder instanceof View.OnTouchListener) {
                        ((View.OnTouchListener) activeTouchHolder).onTouch(this, e);
                    }
                }

            } else {
                ViewHolder nativeHolder = findHolderAt(x, y);

                if (activeTouchHolder instanceof View.OnTouchListener) {
                    if (nativeHolder != activeTouchHolder) {
                        // A copy is changed so the original event reaches the rest of onTouchEvent
                        // unaltered; the copy is recycled after use.
                        MotionEvent me = MotionEvent.obtain(e);
                        me.setAction(MotionEvent.ACTION_OUTSIDE);
                        ((View.OnTouchListener) activeTouchHolder).onTouch(this, me);
                        me.recycle();
                        activeTouchHolder = null;
                    } else {
                        if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                            cancelHolderTouch(e);
                        } else {
                            ((OnTouchListener) nativeHolder).onTouch(this, e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when the touch is within scroll_bar_block_size of the right edge and the list
     * can scroll in either direction. Unless autoHideArmed is set, a drag must also have started
     * within scrollBarHideDelay. For example, a width of 1080 and a block of 48 px make every x
     * from 1032 up count.
     */
    public final boolean isInScrollBarArea(MotionEvent e) {
        int width = getMeasuredWidth();
        boolean inScrollbarArea = false;

        if (e != null && context != null && width > 0) {
            // unless armed, only touches shortly after a drag started are taken for the scroll bar
            boolean useTimeOut = !autoHideArmed;
            boolean inTime = true;
            if (useTimeOut) {
                long now = SystemClock.elapsedRealtime();
                inTime = lastScrollTime != 0 && (now - lastScrollTime) <= scrollBarHideDelay;
            }

            if (inTime) {
                Resources resources = context.getResources();

                if (resources != null) {
                    int blockSize = (int) resources.getDimension(DimensionIds.scroll_bar_block_size);

                    // A list that fits on screen shows no scroll bar, so its right edge stays with
                    // the rows.
                    boolean canScroll = canScrollVertically(1) || canScrollVertically(-1);

                    if (canScroll) {
                        int detectStart = width - blockSize;

                        if ((int) e.getX() >= detectStart) {
                            inScrollbarArea = true;
                        }
                    }
                }
            }
        }
        return inScrollbarArea;
    }

    public final void cancelHolderTouch(MotionEvent e) {
        if (activeTouchHolder instanceof View.OnTouchListener) {
            MotionEvent me = MotionEvent.obtain(e);
            me.setAction(MotionEvent.ACTION_CANCEL);
            ((View.OnTouchListener) activeTouchHolder).onTouch(this, me);
            me.recycle();
            activeTouchHolder = null;
        }
    }

    /**
     * Returns the holder of the first visible item whose root view contains the screen point, or
     * null. Only LinearLayoutManager layouts (GridLayoutManager included, as a subclass) and
     * BaseViewHolder rows are checked.
     */
    public final ViewHolder findHolderAt(int x, int y) {

        ViewHolder viewHolder = null;
        LayoutManager layoutManager = getLayoutManager();

        if (layoutManager instanceof LinearLayoutManager) {
            int firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                ViewHolder holder = findViewHolderForAdapterPosition(i);

                if (holder instanceof BaseViewHolder) {
                    View v = ((BaseViewHolder) holder).rootView;
                    if (UiUtils.isPointInView(v, x, y)) {
                        viewHolder = holder;
                        break;
                    }
                }
            }
        }

        return viewHolder;
    }

    /**
     * Defaults are no pinch, scaling disabled, scale clamped to 0.55 through 1.5, no pointers,
     * idle scrolling, no span count and auto-hide on. The three-argument constructor sets the same
     * values.
     */
    public ScalingRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        scaleFactor = 1f;
        initialSpan = 1.0;
        scaling = false;
        scalingEnabled = false;
        minScale = .55F;
        maxScale = 1.5F;
        primaryPointerId = -1;
        secondaryPointerId = -1;
        scrollState = RecyclerView.SCROLL_STATE_IDLE;
        lastScrollTime = 0;
        spanCount = -1;
        autoHideEnabled = true;

        this.context = context;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (scaling) {
            canvas.scale(scaleFactor, scaleFactor);
        } else {
            canvas.scale(1, 1);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Returns false whenever touch is locked; exceptions from the superclass are logged
            // and treated as not intercepted.
            return !touchLocked && super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            Logger2.error(LOG_TAG, e.toString());
            return false;
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        scrollState = state;

        // Only drag starts are timed, so settling or flinging does not extend the scroll bar
        // window.
        if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
            lastScrollTime = SystemClock.elapsedRealtime();
        }

        super.onScrollStateChanged(state);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * Pinch steps return true before RecyclerView sees them; other events go to touchListener and
     * then to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchLocked) {
            return false;
        }

        // Row forwarding runs on every unlocked event, including events the pinch code then
        // consumes.
        handleZoomTouch(ev);

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                primaryPointerId = ev.getPointerId(0);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Index of the pointer that went down, taken from the index bits of the action.
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int touchedPointerId = ev.getPointerId(pointerIndex);

                // A pinch starts only for a finger other than the primary one, only if scaling is
                // enabled and only if no pinch is already running.
                if (touchedPointerId != primaryPointerId && !scaling && scalingEnabled) {
                    secondaryPointerId = touchedPointerId;
                    scaling = true;

                    cancelHolderTouch(ev);

                    try {
                        int pointerIdx = ev.findPointerIndex(primaryPointerId);
                        float fingerX1 = ev.getX(pointerIdx);
                        float fingerY1 = ev.getY(pointerIdx);
                        float fingerX2 = ev.getX(pointerIndex);
                        float fingerY2 = ev.getY(pointerIndex);
                        float dx = fingerX2 - fingerX1;
                        float dy = fingerY2 - fingerY1;

                        // Example: fingers at (100,200) and (400,600) give dx 300, dy 400 and an
                        // initialSpan of 500.
                        initialSpan = Math.sqrt((dx * dx) + (dy * dy));
                    } catch (IllegalArgumentException e) {
                        // If reading either finger throws, initialSpan keeps its previous value.
                        e.printStackTrace();
                    }

                    // The event is turned into a cancel in place and passed to the superclass,
                    // which ends any scroll in progress so the list does not move while pinching.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);

                    if (zoomingListener != null) {
                        zoomingListener.onResult(scaling);
                    }

                    return true;
                }
                break;


            case MotionEvent.ACTION_MOVE:
                int pointerIdx = ev.findPointerIndex(primaryPointerId);
                // pointerIdx is -1 when the primary finger is no longer in the event.
                if (pointerIdx != -1) {
                    float fingerX1 = ev.getX(pointerIdx);
                    float fingerY1 = ev.getY(pointerIdx);

                    if (scaling) {
                        if (secondaryPointerId != -1) {
                            pointerIdx = ev.findPointerIndex(secondaryPointerId);
                            float fingerX2 = ev.getX(pointerIdx);
                            float fingerY2 = ev.getY(pointerIdx);
                            float dx = fingerX2 - fingerX1;
                            float dy = fingerY2 - fingerY1;
                            double span = Math.sqrt((dx * dx) + (dy * dy));

                            Math.round(span / initialSpan * 100.0);
                            // Squaring the span ratio exaggerates the pinch. Going from 500 to 600
                            // px gives a ratio of 1.2 and a scale of 1.44. A ratio of 0.5 gives
                            // 0.25, which the clamp raises to minScale 0.55.
                            scaleFactor = (float) (span / initialSpan) * (float) (span / initialSpan);
                            scaleFactor = Math.max(minScale, Math.min(scaleFactor, maxScale)); //min max

                            invalidate();
                        }
                        // While scaling, moves are consumed even without a second finger, so the
                        // list does not scroll.
                        return true;
                    }
                }
                break;


            case MotionEvent.ACTION_UP:
                primaryPointerId = -1;

                // The last finger up ends the pinch state; scaleFactor is not reset and no
                // scale-finished call is made here.
                if (scaling) {
                    scaling = false;
                    if (zoomingListener != null) {
                        zoomingListener.onResult(false);
                    }

                    return true;
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                primaryPointerId = -1;

                // A cancelled pinch resets the scale to 1 and redraws.
                if (scaling) {
                    secondaryPointerId = -1;
                    scaling = false;
                    scaleFactor = 1f;
                    invalidate();
                    if (zoomingListener != null) {
                        zoomingListener.onResult(scaling);
                    }

                    return true;
                }
                break;


            case MotionEvent.ACTION_POINTER_UP:
                int ptrIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (ev.getPointerId(ptrIndex) == primaryPointerId) {
                    // The primary role passes to the other finger: if index 0 lifts, index 1
                    // becomes primary, and otherwise index 0 does.
                    primaryPointerId = ev.getPointerId(ptrIndex == 0 ? 1 : 0);
                }

                // Lifting either finger ends the visual zoom, and the scale reached is reported
                // after scaleFactor returns to 1. scaling stays true until ACTION_UP or
                // ACTION_CANCEL, so no new pinch can start in between.
                if (scaling) {
                    final float scale = scaleFactor;
                    scaleFactor = 1f;
                    invalidate();
                    secondaryPointerId = -1;
                    if (scaleFinishListener != null) {
                        scaleFinishListener.onScaleFinished(scale);
                    }
                    return true;
                }
                break;
        }

        if (touchListener != null) {
            if (touchListener.onTouch(this, ev)) {
                return true;
            }
        }


        // Exceptions from the superclass are logged, and the event is reported as unhandled.
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            Logger2.error(LOG_TAG, e.toString());
            return false;
        }
    }


    public boolean isScaling() {
        return scaling;
    }

    @Override
    public void setAutoHideEnabled(boolean autoHide) {
        super.setAutoHideEnabled(autoHide);

        autoHideEnabled = autoHide;
        // An explicit auto-hide setting clears the armed flag; showScrollbar re-arms it only while
        // auto-hide is off.
        autoHideArmed = false;
    }

    /**
     * Turns pinch scaling on or off; it is off by default.
     */
    public void setEnable(boolean enable) {
        scalingEnabled = enable;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }


    public void setOnScaleFinishListener(OnScaleFinishListener listener) {
        this.scaleFinishListener = listener;
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        touchListener = l;
    }

    public void setOnZoomingListener(BooleanCallback l) {
        zoomingListener = l;
    }

    public void setSpanCount(int spanCount) {
        // Zero, negative and unchanged counts are ignored. For a manager that is not a grid, only
        // the stored count changes.
        if (spanCount > 0 && this.spanCount != spanCount) {
            LayoutManager lm = getLayoutManager();

            if (lm instanceof GridLayoutManager) {
                GridLayoutManager glm = (GridLayoutManager) lm;

                // Position kept at the top across the change.
                int topPosition = glm.findFirstVisibleItemPosition();
                int offset = 0;

                if (this.spanCount > 0) {
                    ViewHolder holder = findViewHolderForAdapterPosition(topPosition);

                    if (holder instanceof BaseViewHolder) {
                        Point viewPos = UiUtils.getLocationOnScreen(((BaseViewHolder) holder).rootView);
                        Point rvPos = UiUtils.getLocationOnScreen(this);
                        // The row's distance from the list top is scaled by the old count over the
                        // new one. For example, going from 2 to 4 columns with a row 60 px above
                        // the top gives -60 * 2 / 4 = -30.
                        offset = (viewPos.y - rvPos.y) * this.spanCount / spanCount;
                    }

                    int fullTopPosition = glm.findFirstCompletelyVisibleItemPosition();

                    // If the first fully visible row needs a smaller offset, it becomes the anchor
                    // instead.
                    if (fullTopPosition != topPosition) {
                        holder = findViewHolderForAdapterPosition(fullTopPosition);
                        if (holder instanceof BaseViewHolder) {
                            Point viewPos = UiUtils.getLocationOnScreen(((BaseViewHolder) holder).rootView);
                            Point rvPos = UiUtils.getLocationOnScreen(this);
                            int newOffet = (viewPos.y - rvPos.y) * this.spanCount / spanCount;

                            if (Math.abs(newOffet) < Math.abs(offset)) {
                                topPosition = fullTopPosition;
                                offset = newOffet;
                            }
                        }
                    }
                }

                glm.setSpanCount(spanCount);

                // findFirstVisibleItemPosition gives -1 when nothing is shown, and then no scroll
                // is done.
                if (topPosition >= 0) {
                    glm.scrollToPositionWithOffset(topPosition, offset);
                }
            }

            this.spanCount = spanCount;
        }
    }

    public ScalingRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleFactor = 1f;
        initialSpan = 1.0;
        scaling = false;
        scalingEnabled = false;
        minScale = .55F;
        maxScale = 1.5F;
        primaryPointerId = -1;
        secondaryPointerId = -1;
        scrollState = RecyclerView.SCROLL_STATE_IDLE;
        lastScrollTime = 0;
        spanCount = -1;
        autoHideEnabled = true;

        this.context = context;
    }
}
