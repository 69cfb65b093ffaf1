/*
 * Applies a blackout change on the UI thread. If the activity has a black overlay view, it is
 * shown or removed. Either way the activity then records the flag and updates which overlays are
 * visible.
 */
package app.kiosk;

import android.app.Activity;
import android.view.View;

import io.ralvaren.signage.MainActivity;

/**
 * Kind 1 shows the black overlay iff blackout and hides the Flutter UI while it is shown.
 */
public final class BlackoutViewTask implements Runnable {
    public final Activity activity;
    public final boolean blackout;
    public final int kind;

    public BlackoutViewTask(Activity activity, boolean blackout, int kind) {
        this.activity = activity;
        this.blackout = blackout;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainActivity activity = (MainActivity) this.activity;
        View overlay = activity.getBlackOverlay();
        if (overlay != null) {
            overlay.setVisibility(blackout ? View.VISIBLE : View.GONE);
        }
        // The flag is set before updateOverlayVisibility runs, and even when no overlay view
        // exists, so the update sees the new blackout state.
        activity.setBlackoutShown(blackout);
        activity.updateOverlayVisibility();
    }
}
