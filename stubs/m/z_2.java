// Stand-in for media3's MediaMetadata (library internal named by PlaybackChannelHandler; only passed on).
package m;

public class z_2 {
}
