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
  public final void onVideoFrameAboutToBeRendered(long updatedAtMs, long frameTimeUs, Format queuedMediaTime, MediaFormat mediaFormat) {
    VideoEngine engine = this.engine;
    Format m2 = queuedMediaTime;
    Intrinsics.checkNotNullParameter(m2, "<unused var>");
    PositionState state = engine.syncState;
    // Both fields change under the same lock that reset uses, so a reader never pairs one frame's
    // position with another frame's time.
    synchronized (state) {
      double v = ((double) updatedAtMs) / 1000.0;
      state.position = v;
      state.updatedAtMs = frameTimeUs;
    }
  }
}
