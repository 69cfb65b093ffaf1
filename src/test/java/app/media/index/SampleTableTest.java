/*
 * Checks SampleTable's key-frame search over four samples timed 0, 100, 200 and 300. Also checks
 * that its constructor rejects per-sample arrays of differing lengths.
 */
package app.media.index;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SampleTableTest {
    private static final long[] TIMES = {0, 100, 200, 300};

    @Test
    public void findsKeyFrameAtOrAfterTime() {
        int[] flags = {1, 0, 1, 1};
        SampleTable table = new SampleTable(null, new long[4], new int[4], 0, TIMES, flags, 400);
        // Building the table changes the flags array in place: only the last sample's flag gains
        // 0x20000000.
        assertArrayEquals(new int[] {1, 0, 1, 0x20000001}, flags);
        // findSyncSample returns the first sample flagged 1 at or after the time. 100 skips sample
        // 1, whose flag is 0, and lands on 2. 250 lands on 3, and 900 lies past every sample, so
        // it gives -1.
        assertEquals(0, table.findSyncSample(0));
        assertEquals(2, table.findSyncSample(100));
        assertEquals(2, table.findSyncSample(150));
        assertEquals(2, table.findSyncSample(200));
        assertEquals(3, table.findSyncSample(250));
        assertEquals(-1, table.findSyncSample(900));
    }

    @Test
    public void mismatchedArraysAreRefused() {
        // Each call gives one array a different length from the rest: the int array, then the long
        // array, then the flags.
        assertThrows(IllegalArgumentException.class, () -> new SampleTable(null, new long[4], new int[3], 0, TIMES, new int[4], 0));
        assertThrows(IllegalArgumentException.class, () -> new SampleTable(null, new long[3], new int[4], 0, TIMES, new int[4], 0));
        assertThrows(IllegalArgumentException.class, () -> new SampleTable(null, new long[4], new int[4], 0, TIMES, new int[5], 0));
    }
}
