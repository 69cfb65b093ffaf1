// Stand-in for a media3 ExoPlayerImpl listener event (library internal named by SurfaceRedrawTask and ExecutorAdapter).
package app.playback;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public class LogSink implements ListenerSet.Event<Player.Listener> {
    public final int kind;

    public LogSink(int kind) {
        this.kind = kind;
    }

    // Kind 29 is the first rendered frame; other kinds call nothing.
    @Override
    public void invoke(Player.Listener listener) {
        if (kind == 29) {
            listener.onRenderedFirstFrame();
        }
    }
}
