// Stand-in for media3's MediaCodecUtil (library internal named by PlaybackChannelHandler).
package y;

import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

public final class x_2 {
    /** The mime type of another decoder that can decode the format, or null. */
    public static String b(m.m_2 format) {
        return MediaCodecUtil.getAlternativeCodecMimeType(format.format);
    }
}
