package app.playback;

import android.view.View;

import io.ralvaren.signage.MainActivity;

/**
 * Kind 4 is the delayed show of the Flutter UI: it is shown unless the video or a blackout took the
 * panel again meanwhile.
 */
public final class OverlayTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final View flutterView;

    public OverlayTask(int kind, MainActivity activity, View flutterView) {
        this.kind = kind;
        this.activity = activity;
        this.flutterView = flutterView;
    }

    @Override
    public final void run() {
        activity.setOverlayShowScheduled(false);
        if (!activity.getVideoShown() && !activity.getBlackoutShown()) {
            flutterView.setVisibility(View.VISIBLE);
        }
    }
}
