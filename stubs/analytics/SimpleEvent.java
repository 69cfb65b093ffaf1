// Stand-in for a media3 DefaultAnalyticsCollector listener event without data (library internal named by the video fragments).
package analytics;

import androidx.media3.common.util.ListenerSet;

public class SimpleEvent implements ListenerSet.Event {
    public final int kind;

    public SimpleEvent(int kind) {
        this.kind = kind;
    }

    // The listener interface has no method for kinds 2, 11, 17, 20 and 24 (codec error, decoder
    // released, frame processing offset, input format changed, video enabled), so none is called.
    @Override
    public void invoke(Object listener) {
        ((AnalyticsListener) listener).getClass();
    }
}
