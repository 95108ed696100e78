/*
 * Turns horizontal flings on a view into onSwipeLeft or onSwipeRight callbacks for subclasses.
 * onTouch tracks whether a gesture is in progress and passes each event to a GestureDetector. That
 * detector's listener accepts every down and forwards flings to handleFling, which applies the
 * direction, distance and speed thresholds.
 */
package com.drataro.upnpcontroller.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 스와이프 좌우 스크롤 구현
 */

public abstract class SwipeTouchListener implements View.OnTouchListener {
    public final GestureDetector gestureDetector;

    public Context mContext;

    public abstract void onSwipeRight();
    public abstract void onSwipeLeft();

    /**
     * A non-null animView gets this listener attached here; with null the caller must attach it.
     */
    public SwipeTouchListener(Context ctx, View animView) {
        gestureDetector = new GestureDetector(ctx, new GestureForwarer());
        if(animView != null)
            animView.setOnTouchListener(this);
        mContext = ctx;
    }

    /**
     * True between a down, real or synthesized, and the next up or cancel.
     */
    public boolean touching = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that arrives with no down seen first gets a synthesized ACTION_DOWN copy,
                // so the detector has a starting point for a fling; the copy is recycled right
                // after use.
                if(!touching) {
                    MotionEvent newEvent = MotionEvent.obtain(event);
                    newEvent.setAction(MotionEvent.ACTION_DOWN);
                    gestureDetector.onTouchEvent(newEvent);
                    newEvent.recycle();
                    touching = true;
                }
                break;
        }

        return gestureDetector.onTouchEvent(event);
    }

    public class GestureForwarer extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // onTouch returns the detector's result, and returning false for the down would stop
            // the view from delivering the rest of the gesture to this listener.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return handleFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * 충분히 긴 좌우 fling을 좌/우 스와이프로 처리한다.
     */
    public boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        try {
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // Horizontal travel must exceed vertical, then both distance and horizontal speed must
            // pass 100; e.g. diffX -150, diffY 40, velocityX -800 calls onSwipeLeft and returns
            // true, while diffX 90 returns false.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > 100.0F && Math.abs(velocityX) > 100.0F) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    result = true;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }
}
