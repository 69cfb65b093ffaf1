// Stand-in for media3's DefaultAnalyticsCollector.MediaPeriodQueueTracker (library internal named by the video fragments).
package analytics;

import app.playback.PeriodId;

public class PeriodQueue {
    // The period being played, and the one the renderers read ahead into.
    public PeriodId current;
    public PeriodId reading;
}
