// Stand-in for media3's ReorderingSeiMessageQueue.SeiConsumer (library internal named by PlaybackChannelHandler).
package media;

import androidx.media3.common.util.ParsableByteArray;

public interface SeiConsumer {
    void consume(long presentationTimeUs, ParsableByteArray seiBuffer);
}
