/*
 * Copies the encoded bytes backing a GifDrawable out of its ByteBuffer into a new byte array
 * resource, using Glide's ByteBufferUtil.
 */
package image.transcode;

import com.bumptech.glide.util.ByteBufferUtil;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import resource.ByteArrayResource;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.nio.ByteBuffer;

public class GifBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
    @Override
    public Resource<byte[]> transcode(Resource<GifDrawable> toTranscode, Options options) {
        GifDrawable gifData = toTranscode.get();
        ByteBuffer byteBuffer = gifData.getBuffer();

        return new ByteArrayResource(ByteBufferUtil.toBytes(byteBuffer));
    }
}
