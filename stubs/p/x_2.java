// Stand-in for media3's Util (library internal named by DvbSubtitleDecoder, PlaybackChannelHandler and SampleTable).
package p;

import androidx.media3.common.util.Util;

public final class x_2 {
    public static final int a_3 = Util.SDK_INT;

    public static int g(int value, int min, int max) {
        return Util.constrainValue(value, min, max);
    }

    public static long h(long value, long min, long max) {
        return Util.constrainValue(value, min, max);
    }

    /** The first index whose value is at least key (above key unless inclusive), or the array's length. */
    public static int a(long[] array, long key, boolean inclusive) {
        return Util.binarySearchCeil(array, key, inclusive, false);
    }
}
