// Stand-in for media3's Format (library internal named by PlaybackChannelHandler); hands on to it.
package m;

import androidx.media3.common.Format;

public final class m_2 {
    public final Format format;
    /** The sample mime type. */
    public final String n;

    public m_2(Format format) {
        this.format = format;
        n = format.sampleMimeType;
    }
}
