// Stand-in for media3's DefaultTrackSelector.TrackInfo (library internal named by PlaybackChannelHandler).
package C;

public final class g_2 {
    public final int rendererIndex;
    public final m.N_2 trackGroup;
    public final int trackIndex;
    public final j_2 parameters;
    public final int formatSupport;

    public g_2(int rendererIndex, m.N_2 trackGroup, int trackIndex, j_2 parameters, int formatSupport) {
        this.rendererIndex = rendererIndex;
        this.trackGroup = trackGroup;
        this.trackIndex = trackIndex;
        this.parameters = parameters;
        this.formatSupport = formatSupport;
    }
}
