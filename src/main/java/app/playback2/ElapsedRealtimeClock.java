/*
 * Supplies SystemClock.elapsedRealtime milliseconds, boxed as a Long, through a Kotlin no-argument
 * function.
 */
package app.playback2;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;

public final class ElapsedRealtimeClock implements Function0<Object> {
  @Override
  public final Object invoke() {
    return SystemClock.elapsedRealtime();
  }
}
