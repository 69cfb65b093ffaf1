// Stand-in for media3's DefaultTrackSelector.TrackInfo and its Factory (library internals named by PlaybackChannelHandler).
package media;

import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import java.util.List;

/**
 * A plain final class with no format field, eligibility or adaptation check, unlike media3's
 * abstract TrackInfo.
 */
public final class TrackInfo {
    public final int rendererIndex;
    public final TrackGroup trackGroup;
    public final int trackIndex;
    public final DefaultTrackSelector.Parameters parameters;
    public final int formatSupport;

    public TrackInfo(int rendererIndex, TrackGroup trackGroup, int trackIndex, DefaultTrackSelector.Parameters parameters,
            int formatSupport) {
        this.rendererIndex = rendererIndex;
        this.trackGroup = trackGroup;
        this.trackIndex = trackIndex;
        this.parameters = parameters;
        this.formatSupport = formatSupport;
    }

    public interface Factory {
        List<TrackInfo> create(int rendererIndex, TrackGroup trackGroup, int[] formatSupport);
    }
}
