// Stand-in for media3's Tracks (library internal named by PlaybackChannelHandler; only passed on).
package m;

public class B_2 {
}
