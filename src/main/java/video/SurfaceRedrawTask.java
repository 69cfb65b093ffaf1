/*
 * Reports a rendered first frame. It always sends the analytics event. It queues the player-level
 * EVENT_RENDERED_FIRST_FRAME only if token is still the player's video output.
 * RenderMessageHandler posts it with the surface as token and the elapsed-realtime clock as
 * timestamp.
 */
package video;

import app.playback.PlaybackChannelHandler;

import app.playback.LogSink;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import analytics.EventTime;
import engine.PlayerCore;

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
        int eventType = AnalyticsListener.EVENT_RENDERED_FIRST_FRAME;
        PlayerCore player = this.owner.session.player;
        EventTime eventTime = player.collector.currentEventTime();
        PlaybackChannelHandler event = new PlaybackChannelHandler(eventTime, token, timestamp);
        player.collector.sendEvent(eventTime, eventType, event);
        // Reference comparison: if the output surface was replaced after this task was posted,
        // player listeners are not told about a frame on the old surface.
        if (player.videoOutput == token) {
            LogSink sink = new LogSink(29);
            player.listeners.queueEvent(Player.EVENT_RENDERED_FIRST_FRAME, sink);
        }
    }
}
