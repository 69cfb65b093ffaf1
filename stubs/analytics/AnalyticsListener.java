// Stand-in for media3's AnalyticsListener (library internal named by PlaybackChannelHandler and the video fragments).
package analytics;

import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.source.MediaLoadData;

import engine.FrameCounters;

public interface AnalyticsListener {
    default void onPlayerError(PlaybackException error) {
    }

    default void onVideoDisabled(FrameCounters counters) {
    }

    default void onLoadError(MediaLoadData mediaLoadData) {
    }
}
