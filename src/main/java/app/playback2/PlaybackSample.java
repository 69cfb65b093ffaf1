/*
 * Carries one position reading in milliseconds, together with silence, loop-iteration and pause
 * flags and the elapsed-realtime millisecond when it was taken. All fields are final, so a thread
 * reading a published reference sees the values set in the constructor. PositionExtrapolator reads
 * mediaPosMs, silence, paused and atElapsedMs from it.
 */
package app.playback2;

import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

/** One position observation, published lock-free. */
public final class PlaybackSample {
  public final double mediaPosMs;
  public final boolean silence;
  /**
   * Null when no loop iteration is known; equals and hashCode treat null explicitly.
   */
  @Nullable public final Long loopIteration;
  public final boolean loopFinalIteration;
  public final boolean paused;
  /**
   * Base time for extrapolation: the elapsed time since this value is added to mediaPosMs.
   */
  public final long atElapsedMs;

  public PlaybackSample(
      double mediaPosMs,
      boolean silence,
      @Nullable Long loopIteration,
      boolean loopFinalIteration,
      boolean paused,
      long atElapsedMs) {
    this.mediaPosMs = mediaPosMs;
    this.silence = silence;
    this.loopIteration = loopIteration;
    this.loopFinalIteration = loopFinalIteration;
    this.paused = paused;
    this.atElapsedMs = atElapsedMs;
  }

  @Override
  public final boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PlaybackSample)) {
      return false;
    }
    PlaybackSample other = (PlaybackSample) o;
    // Compares the position with Double.compare, so two NaN positions are equal, and compares
    // loopIteration in a null-aware way.
    return Double.compare(mediaPosMs, other.mediaPosMs) == 0
        && silence == other.silence
        && Intrinsics.areEqual(loopIteration, other.loopIteration)
        && loopFinalIteration == other.loopFinalIteration
        && paused == other.paused
        && atElapsedMs == other.atElapsedMs;
  }

  @Override
  public final int hashCode() {
    // Combines the six fields with the usual multiply-by-31 scheme in declaration order; a null
    // loopIteration contributes 0, which keeps the hash consistent with equals.
    return (((((Double.hashCode(mediaPosMs) * 31
                        + Boolean.hashCode(silence))
                    * 31
                + (loopIteration == null ? 0 : loopIteration.hashCode()))
            * 31
        + Boolean.hashCode(loopFinalIteration))
        * 31
        + Boolean.hashCode(paused))
        * 31
        + Long.hashCode(atElapsedMs));
  }

  @Override
  public final String toString() {
    return "Sample(mediaPosMs="
        + mediaPosMs
        + ", silence="
        + silence
        + ", loopIteration="
        + loopIteration
        + ", loopFinalIteration="
        + loopFinalIteration
        + ", paused="
        + paused
        + ", atElapsedMs="
        + atElapsedMs
        + ")";
  }
}
