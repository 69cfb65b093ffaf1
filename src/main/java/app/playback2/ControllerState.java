package app.playback2;

/** Mutable controller bookkeeping. */
public final class ControllerState {
  /**
   * No field is volatile or guarded; all start at zero or false.
   */
  public int seekCount;
  public boolean seeking;
  public int ticksSinceSeek;
  public double leadMs;
}
