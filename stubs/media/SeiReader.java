// Stand-in for media3's SeiReader (library internal named by PlaybackChannelHandler): outputs holds its caption outputs.
package media;

import androidx.media3.extractor.TrackOutput;

public final class SeiReader {
    public final TrackOutput[] outputs;

    public SeiReader(TrackOutput[] outputs) {
        this.outputs = outputs;
    }
}
