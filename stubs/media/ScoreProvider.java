// Stand-in for media3's MediaCodecUtil.ScoreProvider (library internal named by PlaybackChannelHandler).
package media;

public interface ScoreProvider {
    int getScore(Object value);
}
