// Stand-in for media3's TrackOutput (library internal named by PlaybackChannelHandler).
package H;

import androidx.media3.extractor.TrackOutput;

public interface H_2 extends TrackOutput {
}
