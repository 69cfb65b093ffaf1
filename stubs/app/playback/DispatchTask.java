// Stand-in for a media3 VideoRendererEventListener.EventDispatcher posted event (library internal named by EventDispatcher).
package app.playback;

import androidx.media3.common.VideoSize;

import engine.FrameCounters;
import video.EventDispatcher;

public class DispatchTask implements Runnable {
    public final int kind;
    public final EventDispatcher dispatcher;
    public final Object value;

    public DispatchTask(int kind, EventDispatcher dispatcher, Object value) {
        this.kind = kind;
        this.dispatcher = dispatcher;
        this.value = value;
    }

    // Kind 11 hands the frame counters to the session's listener, kind 2 the video size.
    @Override
    public void run() {
        switch (kind) {
            case 11:
                dispatcher.session.listener.onFrameCounters((FrameCounters) value);
                return;
            case 2:
                dispatcher.session.listener.onVideoSizeChanged((VideoSize) value);
                return;
            default:
                return;
        }
    }
}
