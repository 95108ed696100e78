/*
 * Blurs a bitmap cheaply by first drawing it shrunk by the sampling factor into a pooled ARGB_8888
 * bitmap, then running FastBlur on that smaller copy. ImageTransformation.transform calls
 * transformBitmap. Radius and sampling feed the disk cache key, equals and hashCode, so two
 * instances with the same pair count as the same transformation.
 */
package app.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import jp.wasabeef.glide.transformations.internal.FastBlur;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

public class BlurTransformation extends ImageTransformation {

    private static final int VERSION = 1;
    private static final String ID = "jp.wasabeef.glide.transformations.BlurTransformation." + VERSION;
    public final int radius;
    /**
     * Downsampling divisor, which must be at least 1. The one-argument constructor uses 1, which
     * blurs at full size.
     */
    public final int sampling;

    public BlurTransformation(int radius) {
        this(radius, 1);
    }

    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest md) {
        // Radius and sampling are appended as decimal text, so radius 25 with sampling 1 yields
        // the ID followed by "251".
        String data = ID + radius + sampling;
        md.update(data.getBytes(Key.CHARSET));
    }

    @Override
    public Bitmap transformBitmap(Context context, BitmapPool pool,
                                  Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Integer division: a 400x300 source with sampling 4 gives a 100x75 bitmap, and the result
        // keeps that smaller size rather than outWidth by outHeight.
        int scaledWidth = width / sampling;
        int scaledHeight = height / sampling;

        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        copyDensity(source, bitmap);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling lets the full-size source, drawn at the origin, exactly
        // fill the smaller bitmap. The filter flag smooths the downscale.
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);
        bitmap = FastBlur.blur(bitmap, radius, true);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BlurTransformation) {
            BlurTransformation other = (BlurTransformation) o;
            return other.radius == radius && other.sampling == sampling;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Derived only from radius and sampling, the same fields equals compares, so equal
        // instances share a hash.
        return 737513610 + radius * 1000 + sampling * 10;
    }

    @Override
    public String toString() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
