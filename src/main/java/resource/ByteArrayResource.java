/*
 * Wraps an in-memory byte array as a Glide Resource so it can pass through Glide's decode and
 * cache pipeline.
 */
package resource;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

public class ByteArrayResource implements Resource<byte[]> {
    public final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        // Rejects null when the resource is built.
        this.bytes = Preconditions.checkNotNull(bytes);
    }

    @Override
    public int getSize() {
        return bytes.length;
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return bytes;
    }

    /**
     * Nothing is pooled, so recycling has nothing to release.
     */
    @Override
    public void recycle() {
    }
}
