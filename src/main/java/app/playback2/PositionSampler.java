/*
 * Maps a millisecond time to a media position, or to null when none is known.
 */
package app.playback2;

import androidx.annotation.Nullable;

public interface PositionSampler {
  @Nullable
  Double positionAt(long nowMs);
}
