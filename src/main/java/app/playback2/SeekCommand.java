package app.playback2;

import androidx.annotation.Nullable;

/**
 * Value command carrying a seek target in milliseconds. Equality and hash go through
 * Double.compare and Double.hashCode, so NaN equals NaN while 0.0 and -0.0 differ.
 */
public final class SeekCommand implements PlayerCommand {
  public final double toMediaPosMs;

  public SeekCommand(double toMediaPosMs) {
    this.toMediaPosMs = toMediaPosMs;
  }

  @Override
  public final boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof SeekCommand)) {
      return false;
    }
    SeekCommand other = (SeekCommand) o;
    return Double.compare(toMediaPosMs, other.toMediaPosMs) == 0;
  }

  @Override
  public final int hashCode() {
    return Double.hashCode(toMediaPosMs);
  }

  @Override
  public final String toString() {
    return "Seek(toMediaPosMs=" + toMediaPosMs + ")";
  }
}
