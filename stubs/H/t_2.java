// Stand-in for media3's FlacStreamMetadata (library internal named by PlaybackChannelHandler): e the sample rate, j the total samples.
package H;

public final class t_2 {
    public final long e;
    public final long j;

    public t_2(long e, long j) {
        this.e = e;
        this.j = j;
    }
}
