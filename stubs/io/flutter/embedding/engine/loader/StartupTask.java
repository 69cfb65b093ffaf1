// Stand-in for Flutter's FlutterLoader initialization task (host, named by MainTask kind 1).
package io.flutter.embedding.engine.loader;

public class StartupTask {
    public final FlutterLoader host;

    public StartupTask(FlutterLoader host) {
        this.host = host;
    }
}
