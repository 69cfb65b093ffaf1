// Stand-in for media3's ReorderingSeiMessageQueue.SeiConsumer (library internal named by PlaybackChannelHandler).
package q;

public interface r_2 {
    void f(long presentationTimeUs, p.p_2 seiBuffer);
}
