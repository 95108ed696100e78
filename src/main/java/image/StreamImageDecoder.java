package image;

import android.graphics.ImageDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import buffer.ByteBufferUtil;
import decoder.ResourceDecoder;
import decoder.TranscodeOptions;
import resource.Resource;

/**
 * Decodes an InputStream source into a bitmap resource through ImageDecoder.
 */
public final class StreamImageDecoder implements ResourceDecoder {
    public final BitmapDecoder bitmapDecoder = new BitmapDecoder();

    @Override
    public Resource decode(Object source, int width, int height, TranscodeOptions options) throws IOException {
        // The source must be an InputStream; any other type fails here with a ClassCastException.
        return decodeStream((InputStream) source, width, height, options);
    }

    @Override
    public boolean handles(Object source, TranscodeOptions options) {
        return canHandleStream((InputStream) source, options);
    }

    public Resource decodeStream(InputStream source, int width, int height,
                                 TranscodeOptions options) throws IOException {
        // 合并Buffer
        final ByteBuffer byteBuffer = ByteBufferUtil.toByteBuffer(source);

        // 创建Source
        final ImageDecoder.Source imageDecoderSource = ImageDecoder.createSource(byteBuffer);

        // 解码Bitmap
        return bitmapDecoder.decodeBitmap(imageDecoderSource, width, height, options);
    }

    /**
     * Every stream is accepted; an undecodable one only fails later in decodeStream.
     */
    public boolean canHandleStream(InputStream source, TranscodeOptions options) {
        return true;
    }
}
