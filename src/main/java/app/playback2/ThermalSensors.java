/*
 * Reads temperatures from every thermal_zone entry under /sys/class/thermal into a JSON object
 * keyed by zone type, and holds the process-wide VideoEngine, created lazily. readTemperatures
 * swallows every failure. A zone whose type cannot be read falls back to its directory name, and a
 * zone whose temperature does not parse is skipped. A directory that cannot be listed, a result
 * with no readings, or any other error gives null.
 */
package app.playback2;

import android.content.Context;

import java.io.File;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class ThermalSensors {
  public static final ThermalSensors INSTANCE = new ThermalSensors();
  // Lazily created, shared engine instance.
  public static volatile VideoEngine cachedPlayer;

  public static final JSONObject readTemperatures() {
    Object result;
    try {
      File thermalDir = new File("/sys/class/thermal");
      File[] zones = thermalDir.listFiles(new ThermalZoneFilter());
      // listFiles returns null when the directory is missing or cannot be read.
      if (zones == null) {
        result = null;
      } else {
        JSONObject temps = new JSONObject();
        for (File zone : zones) {
          Object zoneTypeObj;
          try {
            zoneTypeObj = StringsKt.trim(FilesKt.readText(new File(zone, "type"), Charsets.UTF_8)).toString();
          } catch (Throwable throwable) {
            zoneTypeObj = ResultKt.createFailure(throwable);
          }
          if (zoneTypeObj instanceof Result.Failure) {
            zoneTypeObj = null;
          }
          String zoneType = (String) zoneTypeObj;
          if (zoneType == null) {
            // Falls back to the entry name, such as thermal_zone0, when the type file cannot be
            // read.
            zoneType = zone.getName();
          }
          Object tempObj;
          try {
            tempObj = Long.parseLong(StringsKt.trim(FilesKt.readText(new File(zone, "temp"), Charsets.UTF_8)).toString());
          } catch (Throwable throwable) {
            tempObj = ResultKt.createFailure(throwable);
          }
          if (tempObj instanceof Result.Failure) {
            tempObj = null;
          }
          Long millideg = (Long) tempObj;
          if (millideg != null) {
            // Converts millidegrees to degrees: 45000 becomes 45.0. A later zone with the same
            // type replaces the earlier value.
            temps.put(zoneType, millideg / 1000.0);
          }
        }
        // An object with no readings becomes null, just as a failure does.
        result = temps.length() <= 0 ? null : temps;
      }
    } catch (Throwable throwable) {
      result = ResultKt.createFailure(throwable);
    }
    return (JSONObject) (result instanceof Result.Failure ? null : result);
  }

  /**
   * Uses double-checked locking: the unlocked read returns an existing engine, and the locked
   * re-read keeps two racing callers from each building one.
   */
  public VideoEngine getPlayer(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    VideoEngine player = cachedPlayer;
    if (player != null) {
      return player;
    }
    synchronized (this) {
      VideoEngine fresh = cachedPlayer;
      if (fresh == null) {
        Context appContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
        // Builds the engine from the application context, not from the context passed in.
        fresh = new VideoEngine(appContext);
        cachedPlayer = fresh;
      }
      return fresh;
    }
  }
}
