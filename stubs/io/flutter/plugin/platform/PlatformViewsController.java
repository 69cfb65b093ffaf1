// Stand-in for Flutter's PlatformViewsController (host, named by MainTask kind 5).
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.View;

import java.util.HashSet;

public class PlatformViewsController {
    // The parent view of each platform view, by view id.
    public final SparseArray<View> platformViewParent = new SparseArray<>();
    // Ids of the platform views the current frame draws.
    public final HashSet<Integer> currentFrameUsedPlatformViewIds = new HashSet<>();

    // A platform view stays shown only when the frame was rendered through image readers and uses
    // it; every other one is hidden.
    public void finishFrame(boolean isFrameRenderedUsingImageReaders) {
        for (int i = 0; i < platformViewParent.size(); i++) {
            boolean show = isFrameRenderedUsingImageReaders
                    && currentFrameUsedPlatformViewIds.contains(platformViewParent.keyAt(i));
            platformViewParent.valueAt(i).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
