/*
 * Holds current and previous FrameTimingStats with a sync flag, time and count.
 */
package video;

public final class TimingState {
    public FrameTimingStats current;
    public FrameTimingStats previous;
    public boolean synced;
    public long lastTime = 0;
    public int count = 0;
}
