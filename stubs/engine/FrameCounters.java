// Stand-in for media3's DecoderCounters (library internal named by the video fragments).
package engine;

public class FrameCounters extends t.f_2 {
    public int renderedCount;
}
