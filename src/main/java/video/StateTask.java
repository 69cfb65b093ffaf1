package video;

import analytics.EventCollector;
import analytics.SimpleEvent;
import app.playback.PeriodId;
import common.Platform;
import engine.PlayerCore;
import engine.ReuseDecision;
import media.TrackFormat;

import java.io.Serializable;

/**
 * Sends one analytics event chosen by kind; constructor arguments other than the dispatcher only
 * choose the kind and are not kept.
 */
public final class StateTask implements Runnable {
    public final int kind;
    public final EventDispatcher dispatcher;

    public StateTask(EventDispatcher dispatcher, Serializable serializable, int kind) {
        this.kind = kind;
        this.dispatcher = dispatcher;
    }

    /**
     * Always kind 0, whatever code and j hold.
     */
    public StateTask(int code, long j, EventDispatcher dispatcher) {
        this.kind = 0;
        this.dispatcher = dispatcher;
    }

    /**
     * Always kind 2; format and decision are not kept.
     */
    public StateTask(EventDispatcher dispatcher, TrackFormat format, ReuseDecision decision) {
        this.kind = 2;
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {
        EventDispatcher outer_video_sink = this.dispatcher;
        int kind = this.kind;
        outer_video_sink.getClass();
        // Any kind other than 0, 1 or 2 falls to the default and sends event 1019.
        switch (kind) {
            case 0:
                int sdkInt = Platform.sdkInt;
                EventCollector r = ((PlayerCore) outer_video_sink.session.player).collector;
                SimpleEvent d = new SimpleEvent(17);
                // Kind 0 stamps the event with the current queue period instead of the current
                // event time.
                r.sendEvent(r.eventTimeFor((PeriodId) r.queue.current), 1021, d);
                break;
            case 1:
                int sdkInt1 = Platform.sdkInt;
                EventCollector r1 = ((PlayerCore) outer_video_sink.session.player).collector;
                r1.sendEvent(r1.currentEventTime(), 1030, new SimpleEvent(2));
                break;
            case 2:
                int sdkInt2 = Platform.sdkInt;
                PlayerCore player = (PlayerCore) outer_video_sink.session.player;
                player.getClass();
                EventCollector collector = player.collector;

                collector.sendEvent(collector.currentEventTime(), 1017, new SimpleEvent(20));
                break;
            default:
                int sdkInt3 = Platform.sdkInt;
                EventCollector r3 = ((PlayerCore) outer_video_sink.session.player).collector;
                r3.sendEvent(r3.currentEventTime(), 1019, new SimpleEvent(11));
                break;
        }
    }
}
