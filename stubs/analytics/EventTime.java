// Stand-in for media3's AnalyticsListener.EventTime (library internal named by the video fragments).
package analytics;

import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

public class EventTime {
    public final long realtimeMs;
    public final MediaPeriodId periodId;

    public EventTime(long realtimeMs, MediaPeriodId periodId) {
        this.realtimeMs = realtimeMs;
        this.periodId = periodId;
    }
}
