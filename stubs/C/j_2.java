// Stand-in for media3's DefaultTrackSelector.Parameters (library internal named by PlaybackChannelHandler; only passed on).
package C;

public class j_2 {
}
