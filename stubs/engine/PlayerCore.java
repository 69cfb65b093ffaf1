// Stand-in for media3's ExoPlayerImpl (library internal named by the video fragments).
package engine;

import android.os.Looper;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.ListenerSet;

import analytics.EventCollector;

public class PlayerCore {
    public final EventCollector collector;
    public final ListenerSet<Player.Listener> listeners;
    public FrameCounters videoCounters;
    public Object videoOutput;
    public MediaMetadata mediaMetadata;

    public PlayerCore(EventCollector collector, Looper looper) {
        this.collector = collector;
        // Batches end silently, while ExoPlayerImpl calls each listener's onEvents here.
        this.listeners = new ListenerSet<>(looper, Clock.DEFAULT, (listener, flags) -> { });
    }
}
