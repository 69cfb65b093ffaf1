// Stand-in for media3's MediaLoadData (library internal named by PlaybackChannelHandler; only passed on).
package A;

public class z_2 {
}
