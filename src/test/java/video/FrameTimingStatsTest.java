package video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrameTimingStatsTest {
    private long time;

    private void frames(FrameTimingStats stats, int count, long intervalUs) {
        for (int i = 0; i < count; i++) {
            time += intervalUs;
            stats.onFrame(time);
        }
    }

    @Test
    public void steadyAfterSixteenFramesUntilAnIntervalIsOffByMoreThanASecond() {
        TimingState state = new TimingState();
        state.current = new FrameTimingStats();
        FrameTimingStats stats = state.current;
        long reference = 1_500_000;
        for (int i = 1; i <= 16; i++) {
            frames(stats, 1, reference);
            assertEquals(i > 15, stats.isSteady());
        }
        frames(stats, 1, reference + 1_000_000);
        assertTrue(stats.isSteady());
        // Frame 17 uses slot 2; it is flagged twice (too long, then too short) and counted once.
        frames(stats, 1, reference + 1_000_001);
        frames(stats, 14, reference);
        frames(stats, 1, reference - 1_000_001);
        frames(stats, 14, reference);
        assertFalse(stats.isSteady());
        frames(stats, 1, reference);
        assertTrue(stats.isSteady());

        // A slot flagged before a reset is forgotten, and the next two frames set a new reference.
        frames(stats, 1, 5_000_000);
        stats.reset();
        assertFalse(stats.isSteady());
        frames(stats, 16, 33_333);
        assertTrue(stats.isSteady());
    }
}
