package image.transcode;

import common.ByteBufferUtil;

import options.TranscodeOptions;

import engine.Resource;

import resource.ByteArrayResource;

import gif.GifDrawable;

import java.nio.ByteBuffer;

/**
 * Builds the byte array from the GIF's buffer; the input resource is not recycled here.
 */
public class GifBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
    @Override
    public Resource<byte[]> transcode(Resource<GifDrawable> toTranscode, TranscodeOptions options) {
        GifDrawable gifData = toTranscode.get();
        ByteBuffer byteBuffer = gifData.getBuffer();

        return new ByteArrayResource(ByteBufferUtil.toBytes(byteBuffer));
    }
}
