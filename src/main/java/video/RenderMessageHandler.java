package video;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import codec.CodecAdapter;
import common.Platform;
import engine.PlaybackException;
import media.VideoSize;

public final class RenderMessageHandler implements Handler.Callback {
    public final VideoPlayer player;
    public final Handler handler;

    public RenderMessageHandler(VideoPlayer player, CodecAdapter adapter) {
        this.player = player;
        this.handler = Platform.createHandler(this);
        adapter.setFrameCallback(this, this.handler);
    }

    public final void renderFrame(long renderTimeUs) {
        long nanoTime;
        VideoPlayer outer_player = this.player;
        // Drops frames from a handler the player has replaced, or once the codec adapter is gone.
        if (this != outer_player.frameHandler || outer_player.codecAdapter == null) {
            return;
        }
        // Long.MAX_VALUE marks end of stream, not a render time.
        if (renderTimeUs == Long.MAX_VALUE) {
            outer_player.endOfStream = true;
            return;
        }
        try {
            VideoPlayer outer_player_2 = outer_player;
            outer_player_2.prepareFrame(renderTimeUs);

            VideoSize videoSize = outer_player_2.pendingVideoSize;
            boolean same = videoSize.equals(VideoSize.UNKNOWN);
            EventDispatcher eventDispatcher = outer_player_2.eventDispatcher;
            // The size is reported only when it is known and differs from the last reported one.
            if (!same && !videoSize.equals(outer_player.reportedVideoSize)) {
                outer_player.reportedVideoSize = videoSize;
                eventDispatcher.notifySize(videoSize);
            }
            outer_player.counters.renderedCount++;
            PlayerEventListener outer_listener = outer_player.listener;

            // Captured before state becomes 3, so the surface event fires only on entering the
            // rendering state.
            boolean from_not_rendering_s_m = outer_listener.state != 3;
            nanoTime = SystemClock.elapsedRealtime();

            outer_listener.state = 3;
            outer_listener.clock.getClass();
            outer_listener.lastRenderTime = Platform.fromMillis(nanoTime);
            if (from_not_rendering_s_m && (outer_player.surface != null)) {
                Runnable callbackRunnable = new SurfaceRedrawTask(
                        eventDispatcher,
                        outer_player.surface,
                        SystemClock.elapsedRealtime()
                );
                Handler handler = eventDispatcher.handler;
                if (handler != null) {
                    handler.post(callbackRunnable);
                }
                outer_player.surfaceReported = true;
            }
            outer_player_2.onFrameRendered(renderTimeUs);
        } catch (PlaybackException illegalFormatException) {
            outer_player.pendingError = illegalFormatException;
        }
    }

    @Override
    public final boolean handleMessage(Message message) {

        // Returning false lets the Handler's own handleMessage deal with other message types.
        if (message.what != 0) {
            return false;
        }

        int sdkInt = Platform.sdkInt;
        // arg1 carries the high 32 bits, arg2 the low 32 bits.
        long message_nanotime = (message.arg2 & 0xFFFFFFFFL) | ((message.arg1 & 0xFFFFFFFFL) << 32);
        renderFrame(message_nanotime);
        return true;
    }
}
