// Stand-in for media3's SEI reader (library internal named by PlaybackChannelHandler): i holds its caption outputs.
package A;

public final class c_2 {
    public final H.H_2[] i;

    public c_2(H.H_2[] i) {
        this.i = i;
    }
}
