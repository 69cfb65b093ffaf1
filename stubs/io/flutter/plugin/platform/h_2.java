// Stand-in for Flutter's PlatformViewsController (library internal named by MainTask kind 5).
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.View;

import java.util.HashSet;

public class h_2 {
    // The parent view of each platform view, by view id.
    public final SparseArray<View> a = new SparseArray<>();
    // Ids of the platform views the current frame draws.
    public final HashSet<Integer> b = new HashSet<>();

    // finishFrame: a platform view stays shown only when the frame was rendered through image
    // readers and uses it; every other one is hidden.
    public void c(boolean renderedUsingImageReaders) {
        for (int i = 0; i < a.size(); i++) {
            boolean show = renderedUsingImageReaders && b.contains(a.keyAt(i));
            a.valueAt(i).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
