/*
 * Adapts Glide's Transformation interface to a simpler bitmap-in, bitmap-out hook. transform first
 * checks the requested size and resolves the original-size marker to the source's own dimensions.
 * It then hands the source and the bitmap pool to the subclass's transformBitmap and wraps
 * whatever bitmap comes back in a pooled BitmapResource.
 */
package app.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;

public abstract class ImageTransformation implements Transformation<Bitmap> {

    @Override
    public final Resource<Bitmap> transform(Context context,
                                            Resource<Bitmap> resource, int outWidth, int outHeight) {
        // Rejects sizes that are zero or negative unless they are the original-size marker.
        if (!Util.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException(
                    "Cannot apply transformation on width: " + outWidth + " or height: "
                            + outHeight
                            + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        Bitmap source = resource.get();

        // Integer.MIN_VALUE stands for the original size
        final int width = outWidth == Integer.MIN_VALUE ? source.getWidth() : outWidth;
        final int height = outHeight == Integer.MIN_VALUE ? source.getHeight() : outHeight;
        Bitmap transformed = transformBitmap(context.getApplicationContext(),
                bitmapPool, source, width, height);

        final Resource<Bitmap> result;
        // When the subclass returns its input unchanged, the incoming resource is returned as is
        // instead of being wrapped a second time, so the same bitmap is not held by two resources.
        if (source.equals(transformed)) {
            result = resource;
        } else {
            result = BitmapResource.obtain(transformed, bitmapPool);
        }

        return result;
    }

    public abstract Bitmap transformBitmap(Context context, BitmapPool pool,
                                           Bitmap bitmap, int outWidth, int outHeight);

    /**
     * Gives the new bitmap the source's density so it is drawn at the same scale as the source.
     */
    public void copyDensity(Bitmap source, Bitmap canvasBitmap) {
        canvasBitmap.setDensity(source.getDensity());
    }
}
