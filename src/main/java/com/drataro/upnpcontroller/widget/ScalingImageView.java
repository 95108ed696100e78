package com.drataro.upnpcontroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that reports when a touch on it starts and when it ends (release or cancel), for
 * screens that keep their overlay shown while the art is touched.
 */
public class ScalingImageView extends AppCompatImageView {

    public Runnable touchStartListener;
    public Runnable touchEndListener;

    public ScalingImageView(Context context) {
        super(context);
    }

    public ScalingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchStartListener(Runnable listener) {
        touchStartListener = listener;
    }

    public void setOnTouchEndListener(Runnable listener) {
        touchEndListener = listener;
    }

    /**
     * The event is only observed; clicks and other listeners still receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (touchStartListener != null) touchStartListener.run();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (touchEndListener != null) touchEndListener.run();
        }
        return super.dispatchTouchEvent(event);
    }
}
