/*
 * Predicts the current media position from the newest PlaybackSample by adding the time since it
 * was taken. It returns null when there is no sample, the sample is silent, or the sample is more
 * than 1500 ms old.
 */
package app.playback2;

import androidx.annotation.Nullable;

import kotlin.jvm.functions.Function0;

public final class PositionExtrapolator implements PositionSampler {
  static final long MAX_EXTRAPOLATION_MS = 1500;

  public volatile PlaybackSample latest;
  public final Function0 clock;

  public PositionExtrapolator() {
    this.clock = new ElapsedRealtimeClock();
  }

  /** Returns the extrapolated position at local-monotonic [nowMs], or null. */
  @Nullable
  @Override
  public final Double positionAt(long nowMs) {
    PlaybackSample sample = latest;
    if (sample == null) {
      return null;
    }
    if (sample.silence) {
      return null;
    }
    long dt = nowMs - sample.atElapsedMs;
    // A gap of exactly 1500 still extrapolates; 1501 gives null.
    if (dt > MAX_EXTRAPOLATION_MS) {
      return null;
    }
    if (sample.paused) {
      return sample.mediaPosMs;
    }
    // A sample at 2000 ms taken at 10000, queried at 10300, gives 2300.0. A negative gap adds
    // nothing.
    return sample.mediaPosMs + (dt < 0 ? 0 : dt);
  }
}
