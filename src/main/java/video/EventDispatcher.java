/*
 * Posts video notifications to a Handler as DispatchTask messages, tagged with code 11 for frame
 * counters and 2 for size. Every call does nothing when no handler was supplied.
 */
package video;

import app.playback.DispatchTask;

import android.os.Handler;

import androidx.media3.common.VideoSize;

import engine.FrameCounters;
import engine.PlayerSession;

public final class EventDispatcher {
    public final Handler handler;
    public final PlayerSession session;

    public EventDispatcher(Handler handler, PlayerSession session) {
        this.handler = handler;
        this.session = session;
    }

    public void notifyFrame(FrameCounters counters) {
        // The empty block only waits for any thread holding the counters' monitor before posting.
        synchronized (counters) {
        }

        if (this.handler != null) {
            this.handler.post(new DispatchTask(11, this, counters));
        }
    }

    public void notifySize(VideoSize videoSize) {
        if (this.handler != null) {
            // Posted without comparing to earlier sizes; RenderMessageHandler filters out unknown
            // and unchanged sizes before calling.
            this.handler.post(new DispatchTask(2, this, videoSize));
        }
    }
}
