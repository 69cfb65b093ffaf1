// Stand-in for media3's MediaCodecUtil.ScoreProvider (library internal named by PlaybackChannelHandler).
package y;

public interface w_2 {
    int c(Object value);
}
