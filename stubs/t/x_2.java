// Stand-in for media3's ExoPlayerImpl.ComponentListener (library internal named by PlaybackChannelHandler): a is its player.
package t;

public final class x_2 {
    public final Player a;

    public x_2(Player a) {
        this.a = a;
    }

    /** The player's state that the listener reads: J its current media metadata. */
    public static final class Player {
        public m.z_2 J;
    }
}
