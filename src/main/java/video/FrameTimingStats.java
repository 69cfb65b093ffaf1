package video;

import java.util.Arrays;

// Tracks the intervals between frame timestamps; an interval that deviates from the
// second frame's interval by more than 1000000 flags its slot in a 15-slot window.
public final class FrameTimingStats {
    public long startTimeUs, lastTimeUs, intervalCount, frameIntervalUs, totalIntervalUs, frameCount;
    public int jitterCount;
    public final boolean[] jitterFlags;

    public FrameTimingStats() {
        this.startTimeUs = 0L;
        this.lastTimeUs = 0L;

        this.jitterFlags = new boolean[15];
    }

    // More than 15 frames seen and no slot flagged.
    public final boolean isSteady() {
        return this.frameCount > 15 && this.jitterCount == 0;
    }

    /**
     * Frames 0 and 1 only set up the reference; jitter checks start at the third frame.
     */
    public final void onFrame(long currentTimeUs) {
        if (frameCount == 0L) {  // First frame
            startTimeUs = currentTimeUs;
        } else if (frameCount == 1) {  // Second frame sets the reference interval
            totalIntervalUs = this.frameIntervalUs = currentTimeUs - startTimeUs;
            intervalCount = 1L;
        } else {
            long interval = currentTimeUs - lastTimeUs;
            // The slot cycles with the frame count: frame 17 uses slot 2, the same slot as frame
            // 2.
            int slot = (int) (this.frameCount % 15L);

            // Compared with the second frame's interval, not a running average; e.g. reference
            // 33333 and interval 1100000 differ by 1066667, which flags the slot.
            long deviation = Math.abs(interval - this.frameIntervalUs);
            boolean slotFlagged = this.jitterFlags[slot];
            final long ONE_SEC_IN_MICROSECONDS = 1000000L;
            if (deviation <= ONE_SEC_IN_MICROSECONDS) {  // No significant fluctuation
                this.intervalCount += 1;
                this.totalIntervalUs += interval;
                // An in-range interval clears that slot's earlier flag, so jitterCount counts only
                // slots currently flagged, at most 15.
                if (slotFlagged) {
                    // slot no longer flagged
                    this.jitterFlags[slot] = false;
                    this.jitterCount -= 1;
                }
            } else {
                if (!slotFlagged) {
                    jitterFlags[slot] = true;
                    this.jitterCount += 1;
                }
            }
        }
        this.frameCount += 1L;
        lastTimeUs = currentTimeUs;
    }

    /**
     * startTimeUs, lastTimeUs and frameIntervalUs are not cleared; the next two frames overwrite
     * them.
     */
    public final void reset() {
        frameCount = 0L;
        intervalCount = 0L;
        totalIntervalUs = 0L;
        jitterCount = 0;

        Arrays.fill(this.jitterFlags, false);
    }
}
