// Stand-in for media3's Util (library internal named by the video fragments).
package common;

import android.os.Handler;

import androidx.media3.common.util.Util;

public final class Platform {
    public static final int sdkInt = Util.SDK_INT;

    private Platform() {
    }

    public static Handler createHandler(Handler.Callback callback) {
        return Util.createHandlerForCurrentLooper(callback);
    }

    public static long fromMillis(long timeMs) {
        return Util.msToUs(timeMs);
    }
}
