/*
 * A RecyclerView that ignores touch input while locked, with the lock set through the
 * BooleanStateListener callback. Both touch hooks check the lock before handing the event to
 * RecyclerView. Any exception thrown by the base touch handling is logged and the event is
 * reported as not handled.
 */
package com.drataro.upnpcontroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import util.log.Logger2;

public class LockableRecycleView extends RecyclerView implements BooleanStateListener {

    public final static String TAG = LockableRecycleView.class.getName();
    public boolean locked;

    public LockableRecycleView(@NonNull Context context,
                               @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableRecycleView(@NonNull Context context, @Nullable AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onStateChanged(boolean state) {
        // The listener's state is stored as given: true locks and false unlocks. Nothing here
        // stops a scroll that is already running or redraws the view.
        locked = state;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // Short-circuit evaluation means super is never called while locked, so the event is
            // not taken away from the child views.
            return !locked && super.onInterceptTouchEvent(event);
        } catch (Exception e ) {
            Logger2.error(TAG, e.toString());
            // If the base class throws, the event counts as not intercepted, so the children still
            // receive it.
            return false;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // While locked this returns false without calling super, so no drag or scroll starts.
            return !locked && super.onTouchEvent(event);
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
            return false;
        }
    }
}
