/*
 * Checks that wrapping a real single-period timeline in PlaceholderTimeline marks both its window
 * and its period as placeholders while keeping the wrapped 5,000,000 µs duration, including when
 * the period is looked up again by its uid.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.SinglePeriodTimeline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceholderTimelineTest {
    @Test
    public void handsOutPlaceholders() {
        Timeline inner = new SinglePeriodTimeline(5_000_000, true, false, false, null, MediaItem.fromUri("file:///a.mp4"));
        // The wrapped timeline's own window is not a placeholder, so the placeholder flags checked
        // below come from the wrapper and not from the source.
        assertFalse(inner.getWindow(0, new Timeline.Window()).isPlaceholder);
        PlaceholderTimeline timeline = new PlaceholderTimeline(inner);
        Timeline.Window window = timeline.getWindow(0, new Timeline.Window());
        assertTrue(window.isPlaceholder);
        assertEquals(5_000_000, window.durationUs);
        // Passing true asks for ids, so period.uid is filled in for the lookup by uid below.
        Timeline.Period period = timeline.getPeriod(0, new Timeline.Period(), true);
        assertTrue(period.isPlaceholder);
        assertEquals(5_000_000, period.durationUs);
        assertTrue(timeline.getPeriodByUid(period.uid, new Timeline.Period()).isPlaceholder);
    }
}
