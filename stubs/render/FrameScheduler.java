// Stand-in for a renderer's frame scheduler (library internal named by MainTask kind 6).
package render;

public class FrameScheduler {
    public final RenderHost owner;
    public long idleTime;

    public FrameScheduler(RenderHost owner) {
        this.owner = owner;
    }
}
