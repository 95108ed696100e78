/*
 * Wraps a Bitmap resource as a lazily built BitmapDrawable resource bound to the given Resources,
 * so the drawable is created only when it is requested.
 */
package image.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

/**
 * A {@link ResourceTranscoder} that wraps {@link Bitmap Bitmaps} into drawable resources
 * using the given {@link Resources}.
 */
public class ResourcesTranscoder implements ResourceTranscoder<Bitmap, Drawable> {
    public final Resources resources;

    public ResourcesTranscoder(Resources res) {
        // A null Resources fails here at construction time rather than later inside transcode.
        this.resources = Preconditions.checkNotNull(res);
    }

    @Override
    public Resource<Drawable> transcode(Resource<Bitmap> toTranscode, Options options) {
        // The raw cast is needed because obtain returns a resource typed as BitmapDrawable, not as
        // Drawable.
        return (Resource) LazyBitmapDrawableResource.obtain(resources, toTranscode);
    }
}
