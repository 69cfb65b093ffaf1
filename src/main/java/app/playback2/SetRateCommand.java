package app.playback2;

import androidx.annotation.Nullable;

/**
 * Value command carrying a playback rate. Comparing it through Double.compare and Double.hashCode
 * makes NaN equal NaN and separates 0.0 from -0.0.
 */
public final class SetRateCommand implements PlayerCommand {
  public final double rate;

  public SetRateCommand(double rate) {
    this.rate = rate;
  }

  @Override
  public final boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof SetRateCommand)) {
      return false;
    }
    SetRateCommand other = (SetRateCommand) o;
    return Double.compare(rate, other.rate) == 0;
  }

  @Override
  public final int hashCode() {
    return Double.hashCode(rate);
  }

  @Override
  public final String toString() {
    return "SetRate(rate=" + rate + ")";
  }
}
