// Stand-in for media3's AnalyticsListener.EventTime (library internal named by the video fragments).
package analytics;

import app.playback.PeriodId;

public class EventTime {
    public final long realtimeMs;
    public final PeriodId periodId;

    public EventTime(long realtimeMs, PeriodId periodId) {
        this.realtimeMs = realtimeMs;
        this.periodId = periodId;
    }
}
