// Stand-in for media3's MediaCodecInfo (library internal named by PlaybackChannelHandler); hands on to it.
package y;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

public final class o_2 {
    public final MediaCodecInfo info;
    /** The decoder's mime type. */
    public final String b;

    public o_2(MediaCodecInfo info) {
        this.info = info;
        b = info.mimeType;
    }

    /** Whether the decoder can decode the format, with its performance limits checked when asked. */
    public boolean c(m.m_2 format, boolean checkPerformance) {
        if (!checkPerformance) {
            return info.isFormatFunctionallySupported(format.format);
        }
        try {
            return info.isFormatSupported(format.format);
        } catch (MediaCodecUtil.DecoderQueryException e) {
            return false;
        }
    }
}
