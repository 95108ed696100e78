/*
 * A ViewPager that stops swipe paging while locked is true; the flag can be set through setLocked
 * or the public field. The intercept and touch hooks skip the pager's handling when locked, and
 * they log and swallow any exception the base class throws.
 */
package com.drataro.upnpcontroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import util.log.Logger2;

@Deprecated
public class LockableViewPager extends ViewPager {

    public final static String TAG = LockableViewPager.class.getName();
    public boolean locked;

    public LockableViewPager(@NonNull Context context,
                             @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // While locked, this returns false before super runs, so swipes stay with the page
            // contents instead of turning into page changes.
            return !locked && super.onInterceptTouchEvent(event);
        } catch (Exception e ) {
            Logger2.error(TAG, e.toString());
            return false;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Returning false while locked means the pager consumes nothing and cannot start a
            // page drag.
            return !locked && super.onTouchEvent(event);
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
            return false;
        }
    }

}
