/*
 * An AppCompatTextView that reads sub-pixel and linear-text XML attributes, both true by default,
 * and ORs the matching Paint flags into its paint flags. The constructors read the attributes
 * first and then apply the flags, because applyPaintFlags depends on those fields. Unlike the edit
 * text version, applying the flags is private here and only triggers a redraw when there is text.
 */
package com.drataro.upnpcontroller.widget;

import app.resource.StyleableAttrs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class LuminTextView extends AppCompatTextView {

    public final Context context;

    public boolean subPixel;
    public boolean linearDraw;

    public LuminTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setAttributeSet(attrs);
        applyPaintFlags();
    }

    private void applyPaintFlags() {
        try {
            int paintFlags = getPaintFlags();

            int flagSetup = paintFlags;
            // Flags are only added here; a false field leaves any flag that is already set in
            // place.
            if (subPixel) {
                flagSetup = flagSetup | Paint.SUBPIXEL_TEXT_FLAG;
            }

            if (linearDraw) {
                flagSetup = flagSetup | Paint.LINEAR_TEXT_FLAG;
            }

            // If the flags were already present, nothing changes and no redraw happens.
            if (paintFlags != flagSetup) {
                setPaintFlags(flagSetup);
                // Empty text draws nothing, so the redraw is skipped; the new flags take effect on
                // the next draw anyway.
                if (this.getText().length() > 0)
                    invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("PrivateResource")
    private void setAttributeSet(AttributeSet attrs) {
        // The default style attribute and resource are 0, so only XML and theme values count.
        final TypedArray arr = context.getTheme().obtainStyledAttributes(attrs,
                StyleableAttrs.LuminTextView, 0, 0);

        try {
            subPixel = arr.getBoolean(StyleableAttrs.LuminTextView_sub_pixel, true);
            linearDraw = arr.getBoolean(StyleableAttrs.LuminTextView_linear_draw, true);
        } finally {
            // Recycling in finally releases the TypedArray even if a read fails.
            arr.recycle();
        }
    }

    public LuminTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setAttributeSet(attrs);
        applyPaintFlags();
    }
}
