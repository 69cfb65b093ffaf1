// Stand-in for media3's bitmap subtitle cue builder state (library internal named by DvbSubtitleDecoder).
package media;

import androidx.media3.common.util.ParsableByteArray;

public final class CueBuilder {
    /** Run-length bitmap data. */
    public final ParsableByteArray bitmapData = new ParsableByteArray();
    /** ARGB palette. */
    public final int[] colors = new int[256];
    /** Whether a palette was read. */
    public boolean colorsSet;
    public int planeWidth;
    public int planeHeight;
    public int bitmapX;
    public int bitmapY;
    public int bitmapWidth;
    public int bitmapHeight;
}
