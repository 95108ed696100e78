package com.drataro.upnpcontroller.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round dial: a ring whose arc, clockwise from the top, shows the current value out of the
 * maximum. Dragging on the dial sets the value from the touch angle and reports it to the
 * listener; values set from code are not reported.
 */
public class CircleSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(CircleSeekBar seekBar, int progress);
    }

    public int curProcess;
    public int maxProcess = 100;
    public OnSeekBarChangeListener listener;

    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcRect = new RectF();

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.GRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setCurProcess(int value) {
        curProcess = Math.max(0, Math.min(value, maxProcess));
        invalidate();
    }

    public void setMaxProcess(int value) {
        maxProcess = Math.max(value, 1);
        if (curProcess > maxProcess) curProcess = maxProcess;
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = trackPaint.getStrokeWidth() / 2;
        arcRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(arcRect, 0, 360, false, trackPaint);
        // A disabled dial draws its arc in light grey, an enabled one in blue.
        progressPaint.setColor(isEnabled() ? Color.rgb(0x21, 0x96, 0xF3) : Color.LTGRAY);
        canvas.drawArc(arcRect, -90, 360f * curProcess / maxProcess, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                int value = valueAt(event.getX(), event.getY());
                // A jump of more than half the range means the drag crossed the top, so the value
                // stops at the nearer end instead of wrapping round.
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(value - curProcess) > maxProcess / 2) {
                    value = curProcess > maxProcess / 2 ? maxProcess : 0;
                }
                if (value != curProcess) {
                    setCurProcess(value);
                    if (listener != null) listener.onProgressChanged(this, curProcess);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Angle clockwise from the top, scaled to the range: on a 100 dial, the right side is 25.
     */
    public final int valueAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        if (angle < 0) angle += 360;
        return (int) Math.round(angle / 360 * maxProcess);
    }
}
