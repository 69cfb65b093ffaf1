/*
 * Sends one video analytics event to the player's collector, chosen by kind. Kind 0 sends
 * frame-processing offset, 1 codec error, 2 input-format change, and any other kind decoder
 * release. Each constructor fixes the kind: the first takes it from the caller, the second always
 * uses 0, and the third always uses 2. run looks up the collector through the dispatcher's session
 * when it executes, not when the task is built.
 */
package video;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import analytics.EventCollector;
import analytics.SimpleEvent;
import engine.PlayerCore;

import java.io.Serializable;

public final class StateTask implements Runnable {
    public final int kind;
    public final EventDispatcher dispatcher;

    /**
     * The caller picks the kind here; any value above 2 selects decoder release.
     */
    public StateTask(EventDispatcher dispatcher, Serializable detail, int kind) {
        this.kind = kind;
        this.dispatcher = dispatcher;
    }

    /**
     * Always kind 0, whatever frameCount and totalProcessingOffsetUs hold.
     */
    public StateTask(int frameCount, long totalProcessingOffsetUs, EventDispatcher dispatcher) {
        this.kind = 0;
        this.dispatcher = dispatcher;
    }

    /**
     * Always kind 2, input-format change, whatever format and decision hold.
     */
    public StateTask(EventDispatcher dispatcher, Format format, DecoderReuseEvaluation decision) {
        this.kind = 2;
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {
        EventDispatcher dispatcher = this.dispatcher;
        // getClass() only forces a NullPointerException when dispatcher is null, before any branch
        // runs.
        dispatcher.getClass();
        switch (this.kind) {
            case 0:
                // Only kind 0 times its event for the queue's current item; the other kinds use
                // currentEventTime.
                EventCollector collector = dispatcher.session.player.collector;
                SimpleEvent event = new SimpleEvent(17);
                collector.sendEvent(collector.eventTimeFor(collector.queue.current), AnalyticsListener.EVENT_VIDEO_FRAME_PROCESSING_OFFSET, event);
                break;
            case 1:
                collector = dispatcher.session.player.collector;
                collector.sendEvent(collector.currentEventTime(), AnalyticsListener.EVENT_VIDEO_CODEC_ERROR, new SimpleEvent(2));
                break;
            case 2:
                PlayerCore player = dispatcher.session.player;
                player.getClass();
                collector = player.collector;

                collector.sendEvent(collector.currentEventTime(), AnalyticsListener.EVENT_VIDEO_INPUT_FORMAT_CHANGED, new SimpleEvent(20));
                break;
            default:
                collector = dispatcher.session.player.collector;
                collector.sendEvent(collector.currentEventTime(), AnalyticsListener.EVENT_VIDEO_DECODER_RELEASED, new SimpleEvent(11));
                break;
        }
    }
}
