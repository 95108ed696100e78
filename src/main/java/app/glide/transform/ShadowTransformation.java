/*
 * Draws a tinted drop shadow of the image's shape under the image itself, in a new bitmap the size
 * of the source. The shadow's offset comes from distance and angle, and blurRadius softens it. On
 * Android S and newer the shadow is the source's alpha mask blurred with a BlurMaskFilter. On
 * older versions the whole image is blurred with RenderScript's ScriptIntrinsicBlur, which needs
 * the stored context. In both paths a SRC_IN color filter replaces the shadow's colors with
 * shadowColor while keeping its alpha, and the original is drawn on top at the origin.
 */
package app.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class ShadowTransformation extends BitmapTransformation {
    public float blurRadius;
    public float distance;
    public float angle;
    /**
     * Black with alpha 0x80 by default. It has no setter and is changed through the public field.
     */
    public int shadowColor = Color.argb(0x80, 0, 0, 0);
    /**
     * Used only to create the RenderScript context on versions before S; equals, hashCode and the
     * cache key all leave it out.
     */
    public Context context;

    public static final byte[] ID_BYTES = "net.scarlettsystems.android.transformations.glide.Shadow".getBytes();

    public ShadowTransformation(Context context) {
        super();
        this.context = context;
        blurRadius = 0f;
        distance = 0f;
        angle = 0f;
    }

    /**
     * The setters return this so they can be chained after the constructor.
     */
    public ShadowTransformation setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
        return this;
    }

    public ShadowTransformation setDistance(float distance) {
        this.distance = distance;
        return this;
    }

    public ShadowTransformation setAngle(float angle) {
        this.angle = angle;
        return this;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        List hashes = new ArrayList();
        hashes.add(ID_BYTES);
        // Floats are written as their four IEEE 754 bytes and the color as a big-endian int, in a
        // fixed order that must stay the same for keys already on disk to match.
        hashes.add(ByteBuffer.allocate(4).putFloat(blurRadius).array());
        hashes.add(ByteBuffer.allocate(4).putFloat(distance).array());
        hashes.add(ByteBuffer.allocate(4).putFloat(angle).array());
        hashes.add(ByteBuffer.allocate(4).putInt(shadowColor).array());

        for (int i = 0; i<hashes.size(); i++) {
            messageDigest.update((byte[]) hashes.get(i));
        }
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        int width = toTransform.getWidth();
        int height = toTransform.getHeight();


        // The result keeps the source size, so any part of the shifted or blurred shadow beyond
        // its edges is clipped.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap shadow;
        // Angle is in degrees, counterclockwise from the positive x axis, and y is negated because
        // screen y grows downward. With distance 10, angle 0 gives dx 10, dy 0 (shadow to the
        // right); angle 270 gives dx about 0, dy 10 (shadow below).
        float dx = distance * (float) Math.cos(Math.toRadians(angle));
        float dy = -(distance * (float) Math.sin(Math.toRadians(angle)));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            Canvas canvas = new Canvas(result);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);


// Create the shadow
            Paint p = new Paint();
            if (blurRadius > 0) {
                final BlurMaskFilter blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
                p.setMaskFilter(blurFilter);
            }

            int[] offset = new int[2];
            // extractAlpha returns only the alpha channel, blurred by the paint's mask filter when
            // blurRadius is positive. It writes into offset where that mask's top-left lies
            // relative to the source, which is negative when the blur widens the mask.
            shadow = toTransform.extractAlpha(p, offset);

            Paint paintShadow = new Paint();
            paintShadow.setAntiAlias(true);
            paintShadow.setColorFilter(new PorterDuffColorFilter(shadowColor, PorterDuff.Mode.SRC_IN));

// Draw "shadow" bitmap with color and offset, and the original bitmap above it
            canvas.drawBitmap(shadow, offset[0] + dx, offset[1] + dy, paintShadow);
            canvas.drawBitmap(toTransform, 0, 0, null);

        } else {


            shadow = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);


            Paint paintShadow = new Paint();
            paintShadow.setAntiAlias(true);
            paintShadow.setColorFilter(new PorterDuffColorFilter(shadowColor, PorterDuff.Mode.SRC_IN));


            RenderScript rs = RenderScript.create(context);
            android.renderscript.Allocation overlayAlloc;
            android.renderscript.Allocation outAlloc;
            overlayAlloc = android.renderscript.Allocation.createFromBitmap(rs, toTransform, android.renderscript.Allocation.MipmapControl.MIPMAP_NONE, android.renderscript.Allocation.USAGE_SCRIPT);
            outAlloc = android.renderscript.Allocation.createTyped(rs, overlayAlloc.getType());
            // U8_4 means four 8-bit channels per pixel, matching the ARGB_8888 layout.
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, android.renderscript.Element.U8_4(rs));
            // ScriptIntrinsicBlur only accepts radii above 0 and up to 25. At radius 0 the blur is
            // skipped and the source pixels are copied across unchanged instead.
            if (blurRadius > 0) {
                blur.setRadius(blurRadius);
                blur.setInput(overlayAlloc);
                blur.forEach(outAlloc);
            } else {
                outAlloc.copyFrom(toTransform);
            }
            // Copies the blurred pixels, or at radius 0 the source's own, into shadow, which has the
            // same size as the source.
            outAlloc.copyTo(shadow);
            // The native RenderScript objects are released once their pixels are in shadow, the
            // context last.
            overlayAlloc.destroy();
            outAlloc.destroy();
            blur.destroy();
            rs.destroy();

            Canvas canvas = new Canvas(result);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Unlike the S path, shadow has exactly the source's size with no extra margin, so
            // only dx and dy position it.
            canvas.drawBitmap(shadow, dx, dy, paintShadow);
            canvas.drawBitmap(toTransform, 0, 0, null);
        }
        // shadow was only an intermediate for drawing into result, so its pixels are freed on both
        // paths before result is returned.
        shadow.recycle();

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ShadowTransformation) {
            ShadowTransformation other = (ShadowTransformation) o;
            return blurRadius == other.blurRadius
                    && distance == other.distance
                    && angle == other.angle
                    && shadowColor == other.shadowColor;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the four fields equals compares into a fixed seed; context is excluded from
        // both.
        return com.bumptech.glide.util.Util.hashCode(-144700511,
                com.bumptech.glide.util.Util.hashCode(blurRadius,
                        com.bumptech.glide.util.Util.hashCode(distance,
                                com.bumptech.glide.util.Util.hashCode(angle,
                                        com.bumptech.glide.util.Util.hashCode(shadowColor)))));
    }
}
