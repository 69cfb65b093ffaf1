// Stand-in for media3's ExoPlayerImpl.ComponentListener (library internal named by the video fragments).
package engine;

public class PlayerSession {
    public final PlayerCore player;
    public final SessionListener listener;

    public PlayerSession(PlayerCore player, SessionListener listener) {
        this.player = player;
        this.listener = listener;
    }
}
