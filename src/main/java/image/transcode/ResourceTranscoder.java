package image.transcode;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

/**
 * 轉換 resource 為其他型別
 * Transcodes resources of one type to resources of another type.
 *
 * @param <Z> The type of the original resource
 * @param <R> The type to convert the resource into
 */
public interface ResourceTranscoder<Z, R> {
    /**
     * Converts the given {@link Resource}.
     *
     * @param toTranscode the resource to transcode
     * @param options     the options to apply to the transcode
     */
    Resource<R> transcode(Resource<Z> toTranscode, Options options);
}
