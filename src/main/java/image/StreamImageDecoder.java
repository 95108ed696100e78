/*
 * Glide ResourceDecoder that reads an InputStream fully into a ByteBuffer, wraps it as an Android
 * ImageDecoder source, and hands Bitmap decoding and sizing to BitmapImageDecoderResourceDecoder;
 * canHandleStream accepts every stream.
 */
package image;

import android.graphics.ImageDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import com.bumptech.glide.util.ByteBufferUtil;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.resource.bitmap.BitmapImageDecoderResourceDecoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

public final class StreamImageDecoder implements ResourceDecoder {
    public final BitmapImageDecoderResourceDecoder bitmapDecoder = new BitmapImageDecoderResourceDecoder();

    @Override
    public Resource decode(Object source, int width, int height, Options options) throws IOException {
        // The cast assumes Glide registered this decoder for InputStream data, so any other source
        // type throws ClassCastException here, as it also does in handles.
        return decodeStream((InputStream) source, width, height, options);
    }

    @Override
    public boolean handles(Object source, Options options) {
        return canHandleStream((InputStream) source, options);
    }

    public Resource decodeStream(InputStream source, int width, int height,
                                 Options options) throws IOException {
        // 合并Buffer
        final ByteBuffer byteBuffer = ByteBufferUtil.fromStream(source);

        // 创建Source
        final ImageDecoder.Source imageDecoderSource = ImageDecoder.createSource(byteBuffer);

        // 解码Bitmap
        return bitmapDecoder.decode(imageDecoderSource, width, height, options);
    }

    public boolean canHandleStream(InputStream source, Options options) {
        return true;
    }
}
