/*
 * Makes a FrameLayout square by giving it a hidden child whose size along the wrap_content axis
 * equals the layout's size along the match_parent axis. initSubView creates the child once with
 * 1-pixel sides. Each onLayout and onSizeChanged passes the current size to updateSubView, which
 * resizes the child only when its relevant dimension differs and applies the same change again 100
 * ms later. Any other combination of layout width and height leaves the child untouched.
 */
package com.drataro.upnpcontroller.widget.viewholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.log.Logger2;

public class SquareView extends FrameLayout {

    public final String logTag = SquareView.class.getName();

    public View subView ;

    /**
     * Tag that initSubView searches for, so an existing tagged child is reused instead of a new
     * one being added.
     */
    public final String subViewTag = SquareView.class.getName() + "SUBVIEW";

    public final int fixedDimension = 1 ; // height or width 의 값으로 자동결정되는 dimension 외에 나머지 dimension 에 대해 최소한으로 부여하는 길이

    public SquareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initSubView(context);
    }

    public SquareView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSubView(context);
    }

    public final void initSubView(Context context){
        View subView = findViewWithTag(subViewTag);
        if (subView != null){ // 기존의 서브 뷰를 재활용한다.
            this.subView = subView ;
            return ;
        }

        // 기존의 뷰가 없는 경우, 적절한 설정이 들어간 서브 뷰를 생성한다.
        subView = new View(context);
        subView.setLayoutParams(new FrameLayout.LayoutParams(fixedDimension, fixedDimension)); // store default dimensions for now.

        addView(subView);
        this.subView = subView ; // store subview.
    }

    public final void updateSubView(int width,int height){
        // Zero or negative sizes, such as before the first measure, are ignored.
        if (subView == null || width<=0|| height<=0) return;

        // width, height 중 wrap 이 아닌 dimension 을 결정한다.
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Example: with width match_parent and height wrap_content, a width of 300 makes the child
        // 1×300, so the wrapped height grows to 300 and the view becomes 300×300.
        if( lp.width==LayoutParams.MATCH_PARENT && lp.height == LayoutParams.WRAP_CONTENT) { // width matching
            int targetDimension = width;
            if (subView.getLayoutParams().height != targetDimension) {// 변경 인자가 있는 경우에만 업데이트한다.
                Logger2.log(logTag, "updateSubView h=" + targetDimension);
                subView.setLayoutParams(new FrameLayout.LayoutParams(fixedDimension, targetDimension));
                // setLayoutParams requests a layout, so applying the same params again after 100
                // ms schedules a further layout pass outside the current one.
                postDelayed(() -> { // force refresh
                    subView.setLayoutParams(new FrameLayout.LayoutParams(fixedDimension,targetDimension));
                }, 100);
            }
        }else if( lp.width==LayoutParams.WRAP_CONTENT && lp.height == LayoutParams.MATCH_PARENT) { // height matching
            int targetDimension = height;
            if (subView.getLayoutParams().width != targetDimension) {
                Logger2.log(logTag, "updateSubView w=" + targetDimension);
                // Only this height-matching branch also sets the measured size directly, to
                // targetDimension on both axes.
                setMeasuredDimension(targetDimension,targetDimension);
                subView.setLayoutParams(new FrameLayout.LayoutParams(targetDimension, fixedDimension));
                postDelayed(() -> { // force refresh
                    subView.setLayoutParams(new FrameLayout.LayoutParams(targetDimension,fixedDimension));
                }, 100);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger2.log(logTag, "onLayout w=" + (right - left) +  " h=" + (bottom -top));
        // The child is resized before the base class positions the children.
        updateSubView(right - left,bottom-top);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger2.log(logTag, "onSizeChanged w=" + w +  " h=" + h);
        updateSubView(w,h);
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
