package image.transcode;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

/**
 * A simple resource transcoder that just returns the given resource without attempting to convert
 * its type.
 *
 * @param <Z> The type of the resource.
 */
public class PassThroughTranscoder<Z> implements ResourceTranscoder<Z, Z> {

    /**
     * One instance serves every type, because the class holds no state and transcode returns its
     * input unchanged.
     */
    public static final PassThroughTranscoder<?> instance = new PassThroughTranscoder<Object>();

    @SuppressWarnings("unchecked")
    public static <Z> ResourceTranscoder<Z, Z> getInstance() {
        return (ResourceTranscoder<Z, Z>)instance;
    }

    @Override
    public Resource<Z> transcode(Resource<Z> toTranscode, Options options) {
        return toTranscode;
    }
}
