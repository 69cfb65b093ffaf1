// Stand-in for Flutter's FlutterLoader initialization task (library internal named by MainTask kind 1).
package embedding;

public class StartupTask {
    public final FlutterLoader host;

    public StartupTask(FlutterLoader host) {
        this.host = host;
    }
}
