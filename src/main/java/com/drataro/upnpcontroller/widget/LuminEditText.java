/*
 * An AppCompatEditText that reads two boolean XML attributes, sub-pixel and linear text, and ORs
 * the matching Paint flags into its paint flags. Each constructor stores the context, reads the
 * attributes, and then applies the flags. The order matters: applyPaintFlags reads the fields that
 * setAttributeSet fills, and setAttributeSet reads through the context field.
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
import androidx.appcompat.widget.AppCompatEditText;

public class LuminEditText extends androidx.appcompat.widget.AppCompatEditText {

    public final Context context;
    public boolean subPixel;
    public boolean linearDraw;

    public LuminEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setAttributeSet(attrs);
        applyPaintFlags();
    }

    @SuppressLint("PrivateResource")
    private void setAttributeSet(AttributeSet attrs) {
        // The default style attribute and resource are both 0, so only the XML attributes and the
        // theme supply values.
        final TypedArray arr = context.getTheme().obtainStyledAttributes(attrs,
                StyleableAttrs.LuminEditText, 0, 0);

        try {
            // Both attributes default to true when they are absent, so the flags are added unless
            // XML turns them off.
            subPixel = arr.getBoolean(StyleableAttrs.LuminEditText_edit_sub_pixel, true);
            linearDraw = arr.getBoolean(StyleableAttrs.LuminEditText_edit_linear_draw, true);
        } finally {
            // Recycling in finally releases the TypedArray even if one of the reads throws.
            arr.recycle();
        }
    }

    /**
     * This only ever adds flags and never clears them. With both fields false, the paint flags
     * stay exactly as they were. The method is public, so a caller can change the fields and apply
     * them again.
     */
    public final void applyPaintFlags() {
        try {
            int paintFlags = getPaintFlags();

            int flagSetup = paintFlags;
            if (subPixel) {
                flagSetup = flagSetup | Paint.SUBPIXEL_TEXT_FLAG;
            }

            if (linearDraw) {
                flagSetup = flagSetup | Paint.LINEAR_TEXT_FLAG;
            }

            // The paint update and redraw are skipped when both flags were already present, for
            // example on a repeated call.
            if (paintFlags != flagSetup) {
                setPaintFlags(flagSetup);
                invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LuminEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setAttributeSet(attrs);
        applyPaintFlags();
    }
}
