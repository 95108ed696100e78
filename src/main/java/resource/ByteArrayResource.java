package resource;

import c0.k_2;

import j.u_2;

public class ByteArrayResource implements u_2 {
    public final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        this.bytes = (byte[]) k_2.d(bytes);
    }

    @Override
    public int a() {
        return bytes.length;
    }

    @Override
    public Class<byte[]> b() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return bytes;
    }

    @Override
    public void recycle() {
    }
}
