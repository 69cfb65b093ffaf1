/*
 * Immutable value that pairs an image path with a blackout flag. Two outputs are equal when both
 * fields match, and hashCode is consistent with that.
 */
package app.playback2;

import kotlin.jvm.internal.Intrinsics;

public final class ScreenOutput {
    public final boolean blackout;
    public final String imagePath;

    public ScreenOutput(String imagePath, boolean blackout) {
        this.blackout = blackout;
        this.imagePath = imagePath;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ScreenOutput) {
                ScreenOutput that = (ScreenOutput) other;
                // Intrinsics.areEqual treats two null paths as equal, so outputs without an image
                // compare by blackout alone.
                if (this.blackout == that.blackout && Intrinsics.areEqual(this.imagePath, that.imagePath)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = Boolean.hashCode(this.blackout) * 31;
        String path = this.imagePath;
        // A null path contributes 0, which matches equals accepting null paths.
        int pathHash = 0;
        if (path != null) {
            pathHash = path.hashCode();
        }
        return result + pathHash;
    }

    @Override
    public final String toString() {
        return "ScreenOutput(blackout=" + this.blackout + ", imagePath=" + this.imagePath + ")";
    }
}
