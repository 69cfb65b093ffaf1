package app.playback2;

/** Raw position observation published by the decoder callback thread. */
public final class PositionState {
  public double position;
  public long updatedAtNs;

  public volatile double outputLatencyMs;

  /**
   * NaN marks no position. The lock clears both fields together.
   */
  public final synchronized void reset() {
    position = Double.NaN;
    updatedAtNs = 0L;
  }
}
