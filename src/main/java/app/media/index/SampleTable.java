package app.media.index;

import android.media.MediaCodec;

import androidx.media3.common.C;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;

/**
 * Per-track sample index held as parallel arrays, where entry i of each array describes sample i.
 */
public final class SampleTable {
    public final long[] offsets;
    public final int[] sizes;
    public final long[] timesUs;
    public final int[] flags;
    public final int sampleCount;
    public final int trackIndex;
    public final long durationUs;
    public final Watchdog source;

    public SampleTable(Watchdog source, long[] offsets, int[] sizes, int trackIndex, long[] timesUs, int[] flags, long durationUs) {
        // All four arrays must have the same length, since sampleCount is taken from offsets
        // alone.
        Assertions.checkArgument(sizes.length == timesUs.length);
        Assertions.checkArgument(offsets.length == timesUs.length);
        Assertions.checkArgument(flags.length == timesUs.length);
        this.source = source;
        this.offsets = offsets;
        this.sizes = sizes;
        this.trackIndex = trackIndex;
        this.timesUs = timesUs;
        this.flags = flags;
        this.durationUs = durationUs;
        this.sampleCount = offsets.length;

        // Mark the final sample with the last-sample flag.
        if (flags.length > 0) {
            int lastIndex = flags.length - 1;
            // This writes into the caller's flags array, so the caller sees the change. Empty
            // tables are skipped.
            flags[lastIndex] = flags[lastIndex] | C.BUFFER_FLAG_LAST_SAMPLE;
        }
    }

    /**
     * Returns the first key-frame index at or after the start candidate, or -1. It never searches
     * backwards.
     */
    public final int findSyncSample(long presentationTimeUs) {
        // Find the first sample at or after the requested seek position
        long[] times = timesUs;
        int candidate = Util.binarySearchCeil(times, presentationTimeUs, true, false);
        while (candidate < times.length) {
            // Check if sync sample flag is set (key frame)
            if ((flags[candidate] & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                return candidate;
            }
            candidate++;
        }
        // No key frame found at or after seek position
        return -1;
    }

}
