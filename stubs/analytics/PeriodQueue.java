// Stand-in for media3's DefaultAnalyticsCollector.MediaPeriodQueueTracker (library internal named by the video fragments).
package analytics;

import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

public class PeriodQueue {
    // The period being played, and the one the renderers read ahead into.
    public MediaPeriodId current;
    public MediaPeriodId reading;
}
