package video;

import app.playback.PeriodId;
import app.playback.PlaybackChannelHandler;

import analytics.EventCollector;
import analytics.EventTime;
import analytics.SimpleEvent;
import common.Platform;
import engine.FrameCounters;
import engine.PlayerCore;
import engine.PlayerSession;

/**
 * Kind 0 installs the frame counters on the player; any other kind reports them as event 1020 and
 * then clears the player's counters.
 */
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
        int kind = this.kind;
        switch(kind) {
            case 0:
                EventDispatcher outer_video_sink = this.owner;
                outer_video_sink.getClass();
                int sdkInt = Platform.sdkInt;
                PlayerCore player = ((PlayerCore) outer_video_sink.session.player);

                FrameCounters counters = this.source;
                player.videoCounters = counters;

                EventCollector collector = player.collector;
                collector.sendEvent(collector.currentEventTime(), 1015, new SimpleEvent(24));
                break;
            default:
                EventDispatcher dispatcher = this.owner;
                FrameCounters f = this.source;
                dispatcher.getClass();
                // The empty block only acquires and releases the counters' monitor, so it waits
                // for any thread holding it.
                synchronized (f) {
                }

                PlayerSession session = dispatcher.session;
                int sdkInt2 = Platform.sdkInt;
                PlayerCore player2 = (PlayerCore) session.player;

                collector = player2.collector;
                EventTime eventTime = collector.eventTimeFor((PeriodId) collector.queue.current);
                PlaybackChannelHandler event = new PlaybackChannelHandler(eventTime, f, 16);
                collector.sendEvent(eventTime, 1020, event);

                // Cleared after sending; the event itself still carries the counters object f.
                player2.videoCounters = null;
                break;
        }
    }
}
