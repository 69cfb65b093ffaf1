// Stand-in for media3's DecoderCounters (library internal named by the video fragments).
package engine;

public class FrameCounters {
    public int renderedCount;
}
