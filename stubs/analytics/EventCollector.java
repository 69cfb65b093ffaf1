// Stand-in for media3's DefaultAnalyticsCollector (library internal named by the video fragments).
package analytics;

import android.os.SystemClock;
import android.util.SparseArray;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

import java.util.concurrent.CopyOnWriteArraySet;

public class EventCollector {
    public final PeriodQueue queue = new PeriodQueue();
    // The event time of the last event sent under each event flag.
    public final SparseArray<EventTime> eventTimes = new SparseArray<>();
    public final CopyOnWriteArraySet<AnalyticsListener> listeners = new CopyOnWriteArraySet<>();

    public void addListener(AnalyticsListener listener) {
        listeners.add(listener);
    }

    // Renderer events are stamped with the period the renderers are reading.
    public EventTime currentEventTime() {
        return eventTimeFor(queue.reading);
    }

    public EventTime eventTimeFor(MediaPeriodId periodId) {
        return new EventTime(SystemClock.elapsedRealtime(), periodId);
    }

    public void sendEvent(EventTime eventTime, int eventFlag, ListenerSet.Event event) {
        eventTimes.put(eventFlag, eventTime);
        for (AnalyticsListener listener : listeners) {
            event.invoke(listener);
        }
    }
}
