/*
 * Dispatches a Drawable resource to one of two delegate transcoders according to the drawable's
 * runtime class. Bitmap drawables are unwrapped to their Bitmap, which is re-wrapped in a pooled
 * BitmapResource. GIF drawables reuse the incoming resource object through passThrough.
 */
package image.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * A {@link ResourceTranscoder} that hands {@link BitmapDrawable}s to a bitmap transcoder and
 * {@link GifDrawable}s to a GIF transcoder; other drawables yield {@code null}.
 */
public final class DrawableTranscoder implements ResourceTranscoder<Drawable, Drawable> {
    public final BitmapPool bitmapPool;
    public final ResourceTranscoder<Bitmap, Drawable> bitmapTranscoder;
    public final ResourceTranscoder<GifDrawable, Drawable> drawableTranscoder;

    public DrawableTranscoder(
            BitmapPool bitmapPool,
            ResourceTranscoder<Bitmap, Drawable> bitmapTranscoder,
            ResourceTranscoder<GifDrawable, Drawable> drawableTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.drawableTranscoder = drawableTranscoder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Resource<Drawable> transcode(Resource<Drawable> toTranscode, Options options) {
        Drawable drawable = toTranscode.get();


        if (drawable instanceof BitmapDrawable) {
            // A new BitmapResource is obtained from bitmapPool around the drawable's bitmap, and
            // the original drawable resource is not passed on. The unchecked cast widens the
            // delegate's result to Resource<Drawable>.
            return (Resource<Drawable>) bitmapTranscoder.transcode(
                    BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), bitmapPool),
                    options);
        } else if (drawable instanceof GifDrawable) {
            return drawableTranscoder.transcode((Resource<GifDrawable>)passThrough(toTranscode),
                options);
        } else {
            return null;
        }
    }

    public static Resource<GifDrawable> passThrough(Resource<Drawable> drawable) {
        // The caller has already checked that the wrapped drawable is a GifDrawable.
        @SuppressWarnings("unchecked")
        Resource<GifDrawable> result = (Resource<GifDrawable>) (Resource<?>) drawable;
        return result;
    }

}
