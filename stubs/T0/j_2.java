// Stand-in for Flutter's MethodChannel.Result (host), under the short name PlaybackChannelHandler uses.
package T0;

public interface j_2 {
    void a(String errorCode, String errorMessage, Object errorDetails);

    void b();

    void c(Object result);
}
