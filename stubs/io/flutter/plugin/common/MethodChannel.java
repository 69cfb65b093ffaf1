// Stand-in for Flutter's MethodChannel (host): method calls over a BinaryMessenger.
package io.flutter.plugin.common;

public class MethodChannel {
    /** The reply to one method call. */
    public interface Result {
        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();

        void success(Object result);
    }

    /** Handles the method calls that arrive on a channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result) throws Exception;
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name, StandardMethodCodec codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) -> {
            try {
                handler.onMethodCall((MethodCall) message, reply);
            } catch (Exception e) {
                // As Flutter does, a handler's exception becomes an error reply.
                reply.error("error", e.getMessage(), null);
            }
        });
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments));
    }
}
