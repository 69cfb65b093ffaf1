/*
 * Represents a fixed set of nine tuning values that appear only as literals in hashCode and
 * toString; there are no fields or getters to read them from.
 */
package app.playback2;

import androidx.annotation.Nullable;

/** Tuning knobs; every value is fixed. */
public final class TuningConfig {
  @Override
  public final boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    // All values are constants, so any two configs are equal.
    return o instanceof TuningConfig;
  }

  @Override
  public final int hashCode() {
    // Folds the nine constants with the multiply-by-31 scheme in the order toString lists them.
    // Every instance therefore hashes the same, which matches equals.
    int result = Double.hashCode(15.0) * 31;
    result = (Double.hashCode(100.0) + result) * 31;
    result = (Double.hashCode(4000.0) + result) * 31;
    result = (Double.hashCode(0.98) + result) * 31;
    result = (Double.hashCode(1.02) + result) * 31;
    result = (Integer.hashCode(8) + result) * 31;
    result = (Double.hashCode(0.7) + result) * 31;
    result = (Double.hashCode(1000.0) + result) * 31;
    return Integer.hashCode(4) + result;
  }

  @Override
  public final String toString() {
    return "Config(deadbandMs=15.0, seekThresholdMs=100.0, tauMs=4000.0, minRate=0.98, maxRate=1.02, "
        + "seekCooldownTicks=8, seekLeadAlpha=0.7, maxSeekLeadMs=1000.0, escalationSeeks=4)";
  }
}
