/*
 * Accepts only entries whose names start with thermal_zone, such as thermal_zone0, so the thermal
 * directory listing keeps only zone folders.
 */
package app.playback2;

import java.io.File;
import java.io.FileFilter;

import kotlin.jvm.internal.Intrinsics;

public final class ThermalZoneFilter implements FileFilter {
  @Override
  public final boolean accept(File file) {
    String name = file.getName();
    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
    return name.startsWith("thermal_zone");
  }
}
