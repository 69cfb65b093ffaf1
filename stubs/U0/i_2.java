// Stand-in for Flutter's MethodChannel.MethodCallHandler (host), under the short name PlaybackChannelHandler uses.
package U0;

public interface i_2 {
    void e(io.flutter.plugin.common.MethodCall call, io.flutter.plugin.common.MethodChannel.Result result) throws Exception;
}
