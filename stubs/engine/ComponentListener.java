// Stand-in for media3's ExoPlayerImpl.ComponentListener (library internal named by PlaybackChannelHandler): player is its player.
package engine;

import androidx.media3.common.MediaMetadata;

public final class ComponentListener {
    public final Player player;

    public ComponentListener(Player player) {
        this.player = player;
    }

    /** The player's state that the listener reads: its current media metadata. */
    public static final class Player {
        public MediaMetadata mediaMetadata;
    }
}
