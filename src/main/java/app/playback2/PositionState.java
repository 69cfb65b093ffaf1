package app.playback2;

/** Raw position observation published by the decoder callback thread. */
public final class PositionState {
  public double position;
  public long updatedAtMs;

  public volatile double rateEstimate;

  /**
   * NaN marks no position. The lock clears both fields together.
   */
  public final synchronized void reset() {
    position = Double.NaN;
    updatedAtMs = 0L;
  }
}
