/*
 * A Runnable with two jobs picked by kind: 0 fits the activity's video surface to width by height,
 * and any other kind sends width and height as a "discoveredPanel" call with keys "w" and "h" over
 * the engine's method channel.
 */
package app.kiosk;

import app.playback2.SignageEngine;

import io.flutter.plugin.common.MethodChannel;
import io.ralvaren.signage.MainActivity;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Kind 0 fits the video surface to the content size; kind 1 tells the Dart side the discovered panel.
 */
public final class ResizeViewTask implements Runnable {
    public final Object target;
    public final int width;
    public final int height;
    public final int kind;

    public ResizeViewTask(Object target, int width, int height, int kind) {
        this.target = target;
        this.width = width;
        this.height = height;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            ((MainActivity) target).fitSurfaceToContent(width, height);
            return;
        }
        // Every non-zero kind reaches this branch, not only 1, and then target must be a
        // SignageEngine or the cast throws ClassCastException.
        SignageEngine engine = (SignageEngine) target;
        ((MethodChannel) engine.frameTimesMs).invokeMethod("discoveredPanel",
                MapsKt.mapOf(new Pair("w", width), new Pair("h", height)));
    }
}
