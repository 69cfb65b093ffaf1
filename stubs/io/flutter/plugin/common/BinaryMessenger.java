// Stand-in for Flutter's BinaryMessenger (host): messages travel as objects, not bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    interface BinaryMessageHandler {
        void onMessage(Object message, MethodChannel.Result reply);
    }

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    void send(String channel, Object message);
}
