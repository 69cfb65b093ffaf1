package app.playback;

import app.playback2.SignageEngine;

import io.flutter.plugin.common.MethodChannel;

/**
 * Kind 5 pushes the default network's transport (or null) to the Dart side.
 */
public final class ChannelTask implements Runnable {
    public final int kind;
    public final SignageEngine engine;
    public final String transport;

    public ChannelTask(int kind, SignageEngine engine, String transport) {
        this.kind = kind;
        this.engine = engine;
        this.transport = transport;
    }

    @Override
    public final void run() {
        ((MethodChannel) engine.frameTimesMs).invokeMethod("linkTransport", transport);
    }
}
