/*
 * Engine lifecycle states; VideoPlayerListener branches on their ordinal positions.
 */
package app.playback2;

public enum PlaybackState {
    IDLE,
    ARMED,
    PLAYING,
    ERROR;
}
