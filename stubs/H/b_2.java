// Stand-in for media3's CeaUtil (library internal named by PlaybackChannelHandler).
package H;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.CeaUtil;

public final class b_2 {
    /** Sends the CEA-608/708 caption data in an SEI message to every output. */
    public static void d(long presentationTimeUs, p.p_2 seiBuffer, H_2[] outputs) {
        ParsableByteArray buffer = new ParsableByteArray(seiBuffer.a_3, seiBuffer.c);
        buffer.setPosition(seiBuffer.b);
        CeaUtil.consume(presentationTimeUs, buffer, outputs);
        seiBuffer.F(buffer.getPosition());
    }
}
