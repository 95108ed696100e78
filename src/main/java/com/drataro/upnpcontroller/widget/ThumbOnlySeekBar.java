/*
 * Seek bar that ignores touches that do not start on or near the thumb, so tapping the track does
 * not jump the progress. A down outside the thumb area is consumed and leaves touchingThumb false.
 * Every later event of that gesture is then consumed without reaching the superclass.
 */
package com.drataro.upnpcontroller.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import util.log.Logger2;

public class ThumbOnlySeekBar extends AppCompatSeekBar
{
	public static final String LOG_TAG = ThumbOnlySeekBar.class.getName();

	public boolean touchingThumb;
	
	public final boolean isTouchOnThumb(MotionEvent e)
	{
		// The hit area widens the thumb bounds by half their width on each side and lowers the
		// bottom by the thumb height; the top stays 0 from the new Rect. For example, a thumb
		// spanning x 100 to 140 gives a hit area from 80 to 160.
		Rect    rcThumb=getThumb().getBounds();
		Rect    rcDetectSize=new Rect();
		int 	width_margin=rcThumb.width()/2;
		int 	height_margin=rcThumb.height();

		rcDetectSize.left=rcThumb.left-width_margin;
		rcDetectSize.right=rcThumb.right+width_margin;
		rcDetectSize.bottom=rcThumb.bottom+height_margin;

		Logger2.debug(LOG_TAG, "rcDetectSize.left  = "+rcDetectSize.left+" | rcDetectSize.right = "+rcDetectSize.right+" |  rcDetectSize.bottom = "+rcDetectSize.bottom
				+" | event.getX()= "+e.getX()+" | event.getY()= "+e.getY()+" | rcThumb  area = "+rcDetectSize.contains((int)e.getX(),(int)e.getY()));
		return rcDetectSize.contains((int)e.getX(),(int)e.getY());
	}
	

	public ThumbOnlySeekBar(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ThumbOnlySeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// The action is not masked, so multi-touch pointer actions fall to the default case.
		switch (event.getAction()) 
		{
            case MotionEvent.ACTION_DOWN:
            {
                if(!isTouchOnThumb(event))
                {
                    touchingThumb = false;
                    return true;
                }

                touchingThumb = true;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            {
                if (!touchingThumb)
                    return true;
                else
                    touchingThumb = false;
                break;
            }

            default:
            {
                if (!touchingThumb)
                    return true;
                break;
            }
        }

		return super.onTouchEvent(event);
	}
}
