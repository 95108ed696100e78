/*
 * Draws the source image shrunk into a padded inner rectangle of a new bitmap that keeps the
 * source's width and height, with fillColor painted behind it. The four padding fields and
 * fillColor are public and mutable. They define the disk cache key, equals and hashCode, so
 * changing one after use changes which cached results and which other instances it matches.
 */
package app.glide.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Transforms a Bitmap by applying padding.
 * <p>
 * <p>Note that the resulting image will be the same size as the original, the padding is added on the inside.
 */
public class PaddingTransformation extends BitmapTransformation {
    public int left;
    public int top;
    public int bottom;
    public int right;
    /**
     * Fully transparent by default, so the border around the image stays see-through.
     */
    public int fillColor = Color.argb(0, 0, 0, 0);

    /**
     * Fixed prefix of the disk cache key. getBytes here uses the platform default charset.
     */
    public static final byte[] ID_BYTES = "net.scarlettsystems.android.transformations.glide.Padding".getBytes();


    public PaddingTransformation(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }


    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        List hashes = new ArrayList();
        hashes.add(ID_BYTES);
        // Each value is written as four big-endian bytes in the order left, right, top, bottom,
        // fillColor. Reordering these lines would change every key, so entries already cached on
        // disk would no longer match.
        hashes.add(ByteBuffer.allocate(4).putInt(left).array());
        hashes.add(ByteBuffer.allocate(4).putInt(right).array());
        hashes.add(ByteBuffer.allocate(4).putInt(top).array());
        hashes.add(ByteBuffer.allocate(4).putInt(bottom).array());
        hashes.add(ByteBuffer.allocate(4).putInt(fillColor).array());

        for (int i = 0; i<hashes.size(); i++) {
            messageDigest.update((byte[]) hashes.get(i));
        }
    }

    @Override public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        int origWidth = toTransform.getWidth();
        int origHeight = toTransform.getHeight();

        // The inner width is clamped at zero. A 100-pixel-wide source with left 10 and right 20
        // gives 70, drawn from x 10 to 80; padding of 60 and 50 would give 0 and leave only the
        // fill color.
        int ltransformedWidth = Math.max(0, origWidth - left - right);
        int ltransformedHeight = Math.max(0, origHeight - top - bottom);

        // A new bitmap the size of the source, not one taken from the pool; outWidth and outHeight
        // are not used.
        Bitmap result= Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888 );

        Rect targetDimnsions = new Rect(left, top, left+ltransformedWidth, top+ltransformedHeight);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        Canvas c = new Canvas(result);
        c.drawColor(fillColor);
        // A null source rectangle means the whole input is scaled into targetDimnsions.
        c.drawBitmap(toTransform, null, targetDimnsions, paint);

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PaddingTransformation) {
            PaddingTransformation other = (PaddingTransformation) o;
            return left== other.left
                    && right == other.right
                    && top == other.top
                    && bottom == other.bottom
                    && fillColor == other.fillColor;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the same five fields equals compares into a fixed seed, keeping equal instances on
        // equal hashes.
        return com.bumptech.glide.util.Util.hashCode(1244068272,
                com.bumptech.glide.util.Util.hashCode(left,
                        com.bumptech.glide.util.Util.hashCode(right,
                                com.bumptech.glide.util.Util.hashCode(top,
                                        com.bumptech.glide.util.Util.hashCode(bottom,
                                                com.bumptech.glide.util.Util.hashCode(fillColor))))));
    }
}
