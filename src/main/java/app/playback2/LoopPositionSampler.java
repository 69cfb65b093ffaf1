/*
 * Turns a time into a position measured from a fixed start, wrapping by the duration when looping.
 */
package app.playback2;

import androidx.annotation.Nullable;

public final class LoopPositionSampler implements PositionSampler {
  public final long startMs;
  public final long durationMs;
  public final boolean loop;

  public LoopPositionSampler(long startMs, long durationMs, boolean loop) {
    this.startMs = startMs;
    this.durationMs = durationMs;
    this.loop = loop;
    // Checked after the fields are set; a zero duration is rejected before the modulo can divide
    // by it.
    if (durationMs <= 0) {
      throw new IllegalArgumentException("durationMs must be > 0");
    }
  }

  @Nullable
  @Override
  public final Double positionAt(long nowMs) {
    long elapsed = nowMs - startMs;
    if (elapsed < 0) {
      return null;
    }
    if (loop) {
      // With a duration of 1000 and 2500 elapsed, this returns 500.0.
      return (double) (elapsed % durationMs);
    }
    // Without looping, a time at or past the end gives null.
    return elapsed < durationMs ? (double) elapsed : null;
  }
}
