/*
 * Forwards default-network changes to the SignageEngine. A capability change posts a kind-5
 * ChannelTask carrying the transport name, and a lost network posts the same kind with null. Both
 * are posted on the engine's handler, which the activity constructor binds to the main looper.
 */
package app.playback2;

import app.playback.ChannelTask;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    public final SignageEngine engine;

    public NetworkChangeCallback(SignageEngine engine) {
        super();
        this.engine = engine;
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(capabilities, "capabilities");
        // Null when the network is not ethernet, Wi-Fi or cellular, so the task then gets the same
        // null as for a lost network.
        String transport = SignageEngine.transportName(capabilities);
        ((Handler) engine.handler).post(new ChannelTask(5, engine, transport));
    }

    @Override
    public final void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        ((Handler) engine.handler).post(new ChannelTask(5, engine, null));
    }
}
