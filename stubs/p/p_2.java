// Stand-in for media3's ParsableByteArray (library internal named by DvbSubtitleDecoder and PlaybackChannelHandler).
package p;

import java.util.Arrays;

public final class p_2 {
    public byte[] a_3 = new byte[0];
    public int b;
    public int c;

    /** Reads from data, from position 0 up to limit. */
    public void D(byte[] data, int limit) {
        a_3 = data;
        c = limit;
        b = 0;
    }

    /** Empties the array to limit bytes, keeping the data array when it is large enough. */
    public void C(int limit) {
        D(a_3.length < limit ? new byte[limit] : a_3, limit);
    }

    public void F(int position) {
        l_2.c(position >= 0 && position <= c);
        b = position;
    }

    public void E(int limit) {
        l_2.c(limit >= 0 && limit <= a_3.length);
        c = limit;
    }

    public int a() {
        return c - b;
    }

    /** Grows the data array to at least capacity bytes, keeping its contents. */
    public void b(int capacity) {
        if (capacity > a_3.length) {
            a_3 = Arrays.copyOf(a_3, capacity);
        }
    }

    public void G(int count) {
        F(b + count);
    }

    public void e(byte[] target, int offset, int length) {
        System.arraycopy(a_3, b, target, offset, length);
        b += length;
    }

    public int t() {
        return a_3[b++] & 0xff;
    }

    public int z() {
        return t() << 8 | t();
    }

    public int w() {
        return t() << 16 | t() << 8 | t();
    }
}
