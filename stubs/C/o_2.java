// Stand-in for media3's DefaultTrackSelector.TrackInfo.Factory (library internal named by PlaybackChannelHandler).
package C;

public interface o_2 {
    G0.W_2 d(int rendererIndex, m.N_2 trackGroup, int[] formatSupport);
}
