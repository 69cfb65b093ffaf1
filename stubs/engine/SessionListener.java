// Stand-in for media3's VideoRendererEventListener (library internal named through PlayerSession by the video fragments).
package engine;

import androidx.media3.common.VideoSize;

public interface SessionListener {
    void onFrameCounters(FrameCounters counters);

    void onVideoSizeChanged(VideoSize videoSize);
}
