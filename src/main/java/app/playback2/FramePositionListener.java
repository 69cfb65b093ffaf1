/*
 * For each video frame about to be rendered, records its presentation time and its release time in
 * nanoseconds in the engine's shared PositionState. Both writes happen under that object's
 * monitor, so readers that take the same lock see the two values together.
 */
package app.playback2;

import android.media.MediaFormat;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;

import kotlin.jvm.internal.Intrinsics;

public final class FramePositionListener implements VideoFrameMetadataListener {
  public final VideoEngine engine;

  public FramePositionListener(VideoEngine engine) {
    this.engine = engine;
  }

  @Override
  public final void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, MediaFormat mediaFormat) {
    Intrinsics.checkNotNullParameter(format, "<unused var>");
    PositionState state = engine.syncState;
    synchronized (state) {
      // Converts microseconds to milliseconds; for example, 1500000 becomes 1500.0.
      state.position = presentationTimeUs / 1000.0;
      state.updatedAtNs = releaseTimeNs;
    }
  }
}
