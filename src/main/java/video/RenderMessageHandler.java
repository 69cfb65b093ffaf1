/*
 * Receives decoded-frame timestamps from a CodecAdapter on the thread that built it. For each
 * timestamp it updates the VideoPlayer's render state and posts size and first-frame notifications
 * through the player's EventDispatcher. Messages carry the 64-bit time split across arg1 and arg2,
 * and handleMessage reassembles it before calling renderFrame.
 */
package video;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlaybackException;

import codec.CodecAdapter;

public final class RenderMessageHandler implements Handler.Callback {
    public final VideoPlayer player;
    public final Handler handler;

    public RenderMessageHandler(VideoPlayer player, CodecAdapter adapter) {
        this.player = player;
        // Util.createHandlerForCurrentLooper needs a Looper on the constructing thread; frame
        // callbacks then arrive on that thread.
        this.handler = Util.createHandlerForCurrentLooper(this);
        adapter.setFrameCallback(this, this.handler);
    }

    public final void renderFrame(long renderTimeUs) {
        long nowMs;
        VideoPlayer player = this.player;
        // Callbacks from a handler that the player has since replaced, or that arrive after the
        // codec adapter is gone, are ignored.
        if (this != player.frameHandler || player.codecAdapter == null) {
            return;
        }
        // Long.MAX_VALUE is the end-of-stream marker: it only sets the flag and renders nothing.
        if (renderTimeUs == Long.MAX_VALUE) {
            player.endOfStream = true;
            return;
        }
        try {
            player.prepareFrame(renderTimeUs);

            VideoSize videoSize = player.pendingVideoSize;
            boolean unknown = videoSize.equals(VideoSize.UNKNOWN);
            EventDispatcher eventDispatcher = player.eventDispatcher;
            // A size is reported only when it is known and differs from the last one reported, so
            // repeated frames of the same size post nothing.
            if (!unknown && !videoSize.equals(player.reportedVideoSize)) {
                player.reportedVideoSize = videoSize;
                eventDispatcher.notifySize(videoSize);
            }
            player.counters.renderedCount++;
            PlayerEventListener listener = player.listener;

            // Checked before state is overwritten: the first-frame notice goes out only on the
            // transition into state 3.
            boolean enteringRendering = listener.state != 3;
            nowMs = SystemClock.elapsedRealtime();

            listener.state = 3;
            // getClass() here only forces a NullPointerException when the listener's clock is
            // null.
            listener.clock.getClass();
            listener.lastRenderTime = Util.msToUs(nowMs);
            // Without a surface, no first-frame task is posted and surfaceReported stays
            // unchanged.
            if (enteringRendering && (player.surface != null)) {
                Runnable callbackRunnable = new SurfaceRedrawTask(
                        eventDispatcher,
                        player.surface,
                        SystemClock.elapsedRealtime()
                );
                Handler handler = eventDispatcher.handler;
                if (handler != null) {
                    handler.post(callbackRunnable);
                }
                player.surfaceReported = true;
            }
            player.onFrameRendered(renderTimeUs);
        } catch (ExoPlaybackException e) {
            // The exception is stored on the player instead of being thrown back to the codec
            // callback.
            player.pendingError = e;
        }
    }

    @Override
    public final boolean handleMessage(Message message) {

        // Other message codes return false, so the Handler passes them on to its own handling.
        if (message.what != 0) {
            return false;
        }

        // arg1 carries the high 32 bits, arg2 the low 32 bits.
        long renderTimeUs = (message.arg2 & 0xFFFFFFFFL) | ((message.arg1 & 0xFFFFFFFFL) << 32);
        // For example, arg1 = 1 and arg2 = -1 decode to 8589934591. Masking arg2 stops its sign
        // bit from filling the upper 32 bits.
        renderFrame(renderTimeUs);
        return true;
    }
}
