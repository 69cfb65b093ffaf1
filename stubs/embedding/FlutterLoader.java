// Stand-in for Flutter's FlutterLoader (library internal named by MainTask kind 1).
package embedding;

import io.flutter.embedding.engine.FlutterJNI;

public class FlutterLoader {
    public final FlutterJNI jni;

    public FlutterLoader(FlutterJNI jni) {
        this.jni = jni;
    }
}
