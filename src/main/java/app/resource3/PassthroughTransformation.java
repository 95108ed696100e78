package app.resource3;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Transformation;

import java.security.MessageDigest;

/**
 * A {@link Transformation} that returns the original {@link Resource}
 * without making any changes to it.
 */
public final class PassthroughTransformation implements Transformation {

    /**
     * Typed as Transformation, but getInstance can cast it back because it always holds this
     * class.
     */
    public static final Transformation instance = new PassthroughTransformation();

    /**
     * Returns the shared PassthroughTransformation.
     */
    public static PassthroughTransformation getInstance() {
        return (PassthroughTransformation) instance;
    }

    @Override
    public Resource transform(Context context, Resource resource, int width, int height) {
        return resource;  // do nothing
    }

    /**
     * Writes nothing, so this transformation adds no bytes to any digest.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing
    }
}
