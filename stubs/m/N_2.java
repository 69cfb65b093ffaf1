// Stand-in for media3's TrackGroup (library internal named by PlaybackChannelHandler): a is its track count.
package m;

public final class N_2 {
    public final int a;

    public N_2(int a) {
        this.a = a;
    }
}
