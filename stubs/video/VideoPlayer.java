// Stand-in for media3's MediaCodecVideoRenderer (library internal named by RenderMessageHandler).
package video;

import android.view.Surface;

import androidx.media3.common.VideoSize;
import androidx.media3.common.util.TimedValueQueue;
import androidx.media3.exoplayer.ExoPlaybackException;

import codec.CodecAdapter;
import engine.FrameCounters;

public class VideoPlayer {
    public final EventDispatcher eventDispatcher;
    public final PlayerEventListener listener;
    public final FrameCounters counters = new FrameCounters();
    // Decoded sizes of the output formats, by the time they start at.
    public final TimedValueQueue<VideoSize> outputSizes = new TimedValueQueue<>();
    public CodecAdapter codecAdapter;
    public RenderMessageHandler frameHandler;
    public Surface surface;
    public VideoSize pendingVideoSize = VideoSize.UNKNOWN;
    public VideoSize reportedVideoSize;
    public boolean endOfStream;
    public boolean surfaceReported;
    public ExoPlaybackException pendingError;
    public long lastFrameTimeUs;

    public VideoPlayer(EventDispatcher eventDispatcher, PlayerEventListener listener) {
        this.eventDispatcher = eventDispatcher;
        this.listener = listener;
    }

    // Takes up the output format that starts at or before the frame.
    public void prepareFrame(long timeUs) throws ExoPlaybackException {
        VideoSize size = outputSizes.pollFloor(timeUs);
        if (size != null) {
            pendingVideoSize = size;
        }
    }

    public void onFrameRendered(long timeUs) {
        lastFrameTimeUs = timeUs;
    }
}
