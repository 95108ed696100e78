package image.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import common.Preconditions;

import options.TranscodeOptions;

import engine.Resource;

import image.ResourceUtil;

/**
 * A {@link ResourceTranscoder} that wraps {@link Bitmap Bitmaps} into drawable resources
 * using the given {@link Resources}.
 */
public class ResourcesTranscoder implements ResourceTranscoder<Bitmap, Drawable> {
    public final Resources resources;

    /**
     * Rejects a null Resources up front, so transcode never runs without one.
     */
    public ResourcesTranscoder(Resources res) {
        this.resources = Preconditions.checkNotNull(res);
    }

    @Override
    public Resource<Drawable> transcode(Resource<Bitmap> toTranscode, TranscodeOptions options) {
        // The bitmap resource is handed over to the drawable resource, which takes its place.
        return ResourceUtil.createBitmapDrawableResource(resources, toTranscode);
    }
}
