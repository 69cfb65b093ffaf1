// Stand-in for media3's bitmap subtitle cue builder state (library internal named by DvbSubtitleDecoder).
package h0;

public final class a_2 {
    /** Run-length bitmap data. */
    public final p.p_2 a = new p.p_2();
    /** ARGB palette. */
    public final int[] b = new int[256];
    /** Whether a palette was read. */
    public boolean c;
    /** Plane width and height, bitmap x and y, bitmap width and height. */
    public int d;
    public int e;
    public int f;
    public int g;
    public int h;
    public int i;
}
