package com.drataro.upnpcontroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent view laid over a small button to give it a larger touch area. Presses on it show on
 * the extend view as its pressed state, and a release inside this view clicks the extend view.
 */
public class ExtendPressView extends View {

    public View extendView;

    public ExtendPressView(Context context) {
        super(context);
    }

    public ExtendPressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendPressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExtendView(View view) {
        extendView = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View target = extendView;
        // Without a target, or while this view or the target is disabled, the touch passes on.
        if (target == null || !isEnabled() || !target.isEnabled() || target.getVisibility() != View.VISIBLE) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                target.setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                target.setPressed(false);
                if (event.getX() >= 0 && event.getX() < getWidth() && event.getY() >= 0 && event.getY() < getHeight()) {
                    target.performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                target.setPressed(false);
                break;
        }
        return true;
    }
}
