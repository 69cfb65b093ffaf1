package video;

import app.playback.PlaybackChannelHandler;

import app.playback.LogSink;

import analytics.EventTime;
import common.Platform;
import engine.PlayerCore;

/**
 * Posted when rendering first enters state 3 with a surface set; it reports the token and its
 * timestamp as event 26.
 */
public final class SurfaceRedrawTask implements Runnable {
    public final EventDispatcher owner;
    public final long timestamp;
    public final Object token;

    public SurfaceRedrawTask(EventDispatcher owner, Object token, long timestamp) {
        this.owner = owner;
        this.token = token;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        EventDispatcher owner = this.owner;
        int i = Platform.sdkInt;
        int eventType = 26;
        PlayerCore player = owner.session.player;
        EventTime eventTime = player.collector.currentEventTime();
        PlaybackChannelHandler event = new PlaybackChannelHandler(eventTime, token, timestamp);
        player.collector.sendEvent(eventTime, eventType, event);
        Object output = token;
        // The listener event is queued only while the token is still the current video output, so
        // a replaced surface is not reported.
        if (player.videoOutput == output) {
            LogSink sink = new LogSink(29);
            player.listeners.queueEvent(26, sink);
        }
    }
}
