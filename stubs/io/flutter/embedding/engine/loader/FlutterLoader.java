// Stand-in for Flutter's FlutterLoader (host, named by MainTask kind 1).
package io.flutter.embedding.engine.loader;

import io.flutter.embedding.engine.FlutterJNI;

public class FlutterLoader {
    public final FlutterJNI flutterJNI;

    public FlutterLoader(FlutterJNI flutterJNI) {
        this.flutterJNI = flutterJNI;
    }
}
