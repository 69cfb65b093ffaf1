// Stand-in for the renderer that owns a frame scheduler (library internal named by MainTask kind 6).
package render;

public class RenderHost {
    public final Object target;

    public RenderHost(Object target) {
        this.target = target;
    }
}
