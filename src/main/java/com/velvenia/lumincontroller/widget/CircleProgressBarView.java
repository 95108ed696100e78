/*
 * Draws a circular logo bitmap revealed as a pie wedge that grows with progress. setClipping
 * rebuilds a sector path from a 0–100 value, and onDraw clips the canvas to that path before
 * drawing the bitmap. Until setClipping is first called the path is empty, so none of the bitmap
 * appears.
 */
package com.velvenia.lumincontroller.widget;

import app.resource.DrawableIds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBarView extends View {
    private Path mClippingPath;
    private Bitmap mBitmap;
    private float mPivotX;
    private float mPivotY;
    private Context mContext;

    public CircleProgressBarView(Context context) {
        super(context);
        mContext = context;
        initilizeImage();
    }

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initilizeImage();
    }

    private void initilizeImage() {
        mClippingPath = new Path();
        mPivotX = 0;
        mPivotY = 0;
        mBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(mContext.getResources(), DrawableIds.light_launch_logo_circle));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.clipPath(mClippingPath);
        canvas.drawBitmap(mBitmap, mPivotX, mPivotY, null);
    }

    public void setClipping(float fraction) {
        mClippingPath.reset();
        final RectF rect = new RectF(mPivotX, mPivotY, mPivotX + mBitmap.getWidth(), mPivotY + mBitmap.getHeight());
        mClippingPath.moveTo(rect.centerX(), rect.centerY());
        // The sweep starts at 270 degrees, the top of the circle, and runs clockwise. fraction is
        // a percentage, so 25 gives a 90-degree wedge from twelve to three o'clock.
        mClippingPath.addArc(rect, 270f, fraction * 360f / 100f);
        mClippingPath.lineTo(rect.centerX(), rect.centerY());
        invalidate();
    }
}
