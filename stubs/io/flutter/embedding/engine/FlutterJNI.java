// Stand-in for Flutter's FlutterJNI (host): the engine's native bridge; messages go to the log.
package io.flutter.embedding.engine;

import android.util.Log;

public class FlutterJNI {
    public boolean defaultFontManagerPrefetched;

    public static void log(String message) {
        Log.i("FlutterJNI", message);
    }

    public void prefetchDefaultFontManager() {
        defaultFontManagerPrefetched = true;
    }
}
