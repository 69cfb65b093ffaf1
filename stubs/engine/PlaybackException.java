// Stand-in for media3's ExoPlaybackException (library internal named by RenderMessageHandler).
package engine;

public class PlaybackException extends Exception {
}
