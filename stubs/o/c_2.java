// Stand-in for media3's CueGroup (library internal named by PlaybackChannelHandler; only passed on).
package o;

public class c_2 {
}
