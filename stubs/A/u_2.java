// Stand-in for media3's LoadEventInfo (library internal named by PlaybackChannelHandler; only passed on).
package A;

public class u_2 {
}
