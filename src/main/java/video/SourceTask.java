/*
 * Reports the video renderer being enabled or disabled to the player's analytics collector and
 * keeps the player's videoCounters in step. Kind 0 attaches the counters and sends
 * EVENT_VIDEO_ENABLED. Any other kind sends EVENT_VIDEO_DISABLED carrying the counters, then
 * detaches them.
 */
package video;

import app.playback.PlaybackChannelHandler;

import androidx.media3.exoplayer.analytics.AnalyticsListener;

import analytics.EventCollector;
import analytics.EventTime;
import analytics.SimpleEvent;
import engine.FrameCounters;
import engine.PlayerCore;
import engine.PlayerSession;

public final class SourceTask implements Runnable {
    public final int kind;
    public final EventDispatcher owner;
    public final FrameCounters source;

    public SourceTask(EventDispatcher dispatcher, FrameCounters counters, int kind) {
        this.kind = kind;
        this.owner = dispatcher;
        this.source = counters;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                EventDispatcher dispatcher = this.owner;
                // getClass() only throws a NullPointerException early when owner is null.
                dispatcher.getClass();
                PlayerCore player = dispatcher.session.player;

                player.videoCounters = this.source;

                EventCollector collector = player.collector;
                // The enabled event is timed with the collector's current event time.
                collector.sendEvent(collector.currentEventTime(), AnalyticsListener.EVENT_VIDEO_ENABLED, new SimpleEvent(24));
                break;
            // The disabled path first takes and releases the counters' monitor, so it waits for
            // any thread still updating them.
            default:
                dispatcher = this.owner;
                FrameCounters counters = this.source;
                dispatcher.getClass();
                synchronized (counters) {
                }

                PlayerSession session = dispatcher.session;
                player = session.player;

                collector = player.collector;
                // The disabled event is timed for the queue's current item, not through
                // currentEventTime as the enabled event is.
                EventTime eventTime = collector.eventTimeFor(collector.queue.current);
                PlaybackChannelHandler event = new PlaybackChannelHandler(eventTime, counters, 16);
                collector.sendEvent(eventTime, AnalyticsListener.EVENT_VIDEO_DISABLED, event);

                // Cleared after sending; the event itself still carries the counters.
                player.videoCounters = null;
                break;
        }
    }
}
