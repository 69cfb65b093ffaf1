// Stand-in for Flutter's DartExecutor (host): a plain messenger that passes calls and replies as objects.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    /** The Dart side: receives what the app sends, with its channel. */
    public volatile BiConsumer<String, Object> dartSide;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public synchronized void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, Object message) {
        BiConsumer<String, Object> dart = dartSide;
        if (dart != null) {
            dart.accept(channel, message);
        }
    }

    /** A message from the Dart side; false when nothing on the app side listens on the channel. */
    public boolean dispatch(String channel, Object message, MethodChannel.Result reply) {
        BinaryMessageHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        if (handler == null) {
            return false;
        }
        handler.onMessage(message, reply);
        return true;
    }
}
