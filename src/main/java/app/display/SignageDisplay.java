package app.display;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import app.kiosk.BlackoutViewTask;

import io.ralvaren.signage.MainActivity;

/**
 * The engine's handle on the activity's views. Every call may come from any thread; the view work
 * runs on the UI thread.
 */
public final class SignageDisplay {
    public final int kind;
    public final Object activity;

    public SignageDisplay(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    /** Black overlay iff blackout; the fallback image shows the image file iff imagePath is set. */
    public final void showOutput(String imagePath, boolean blackout) {
        MainActivity activity = (MainActivity) this.activity;
        activity.runOnUiThread(new BlackoutViewTask(activity, blackout, 1));
        activity.runOnUiThread(() -> {
            ImageView image = activity.getFallbackImage();
            if (image == null) {
                return;
            }
            if (imagePath != null) {
                image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                image.setVisibility(View.VISIBLE);
            } else {
                image.setImageDrawable(null);
                image.setVisibility(View.GONE);
            }
        });
    }

    /** While the video owns the panel the Flutter UI steps aside; the surface itself stays visible. */
    public final void showVideoSurface(boolean show) {
        MainActivity activity = (MainActivity) this.activity;
        activity.runOnUiThread(() -> {
            activity.setVideoShown(show);
            activity.updateOverlayVisibility();
        });
    }
}
