// Stand-in for media3's VideoFrameReleaseControl (library internal named by RenderMessageHandler and PlayerBuilder).
package video;

import androidx.media3.common.util.Clock;

public class PlayerEventListener {
    public final Clock clock;
    // 3 once the first frame is rendered.
    public int state;
    public long lastRenderTime;

    public PlayerEventListener(Clock clock) {
        this.clock = clock;
    }
}
