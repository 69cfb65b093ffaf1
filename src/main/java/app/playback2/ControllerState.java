/*
 * Holds mutable controller counters and flags, with no logic or locking of its own.
 */
package app.playback2;

/** Mutable controller bookkeeping. */
public final class ControllerState {
  public int seekCooldownTicks;
  public boolean seeking;
  public int missedLandings;
  public double leadMs;
}
