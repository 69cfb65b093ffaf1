// Stand-in for the device and the Dart UI around the app: launches MainActivity under Robolectric through its
// normal lifecycle, hands the video SurfaceView a Surface, runs Android's clock and plays the Dart side of the
// engine channel. The start and the tests drive the app through it.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.playback2.ThermalSensors;
import app.playback2.VideoEngine;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.ralvaren.signage.AdminReceiver;
import io.ralvaren.signage.MainActivity;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

public final class App {
    public static final String CHANNEL = "io.ralvaren.signage/engine";

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final DartExecutor dart;
    /** Everything the app sent to the Dart side, as "method arguments". */
    public final List<String> sent = new CopyOnWriteArrayList<>();
    private final SurfaceHolder holder;

    private App(ActivityController<MainActivity> controller, Consumer<String> out) {
        this.controller = controller;
        this.activity = controller.get();
        this.dart = activity.getFlutterEngine().getDartExecutor();
        dart.dartSide = (channel, message) -> {
            MethodCall call = (MethodCall) message;
            String line = call.method + " " + call.arguments;
            sent.add(line);
            out.accept("<- " + line);
        };
        Surface surface = new Surface(new SurfaceTexture(0));
        holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) ->
                        method.getName().equals("getSurface") ? surface : null);
    }

    /**
     * Starts the app. panel is the screen-config service's "WxH", or null when the device has none;
     * out gets what the app sends to the Dart side.
     */
    public static App launch(String panel, boolean deviceOwner, Consumer<String> out) {
        // Frames run only as Android's clock moves; vsync does not move it.
        ShadowChoreographer.setPaused(true);
        FakeVideoDecoder.install();
        Application app = RuntimeEnvironment.getApplication();
        ScreenConfigService.install(app, panel);
        if (deviceOwner) {
            shadowOf(app.getSystemService(DevicePolicyManager.class))
                    .setDeviceOwner(new ComponentName(app, AdminReceiver.class));
        }
        App started = new App(Robolectric.buildActivity(MainActivity.class).create(), out);
        started.controller.start().resume().visible();
        // The window system gives the video SurfaceView its surface.
        for (SurfaceHolder.Callback callback : shadowOf(started.activity.getSurfaceView()).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(started.holder);
        }
        // The first frame: what the app posted to the UI thread while starting runs now.
        started.waitMs(20);
        return started;
    }

    /** The surface goes away, then the activity is paused, stopped and destroyed. */
    public void finish() {
        for (SurfaceHolder.Callback callback : shadowOf(activity.getSurfaceView()).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        idle();
        controller.pause().stop().destroy();
        idle();
        // The process ends: the panel-geometry thread stops retrying and the shared engine goes.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("panel-geometry")) {
                thread.interrupt();
                try {
                    thread.join(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        VideoEngine engine = ThermalSensors.cachedPlayer;
        ThermalSensors.cachedPlayer = null;
        if (engine != null) {
            engine.postTask(() -> {
                if (engine.player != null) {
                    engine.player.release();
                }
                return null;
            });
            idle();
            engine.handlerThread.quitSafely();
        }
    }

    /** Sends a method call from the Dart side and gives the app's reply. */
    public Reply call(String method, String json) throws org.json.JSONException {
        Reply reply = new Reply();
        Object arguments = json == null || json.isBlank() ? null : toJava(json);
        if (!dart.dispatch(CHANNEL, new MethodCall(method, arguments), reply)) {
            reply.text = "no handler on " + CHANNEL;
        }
        idle();
        return reply;
    }

    /** Runs Android's clock forward in 10 ms steps while every looper and the player run. */
    public void waitMs(long ms) {
        for (long step = 0; step < ms; step += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            idle();
            if (step % 50 == 0) {
                // ExoPlayer's loader runs in real time.
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Runs what is due on every live looper, without moving the clock. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Looper looper : new ArrayList<>(ShadowLooper.getAllLoopers())) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                try {
                    shadowOf(looper).idle();
                } catch (IllegalStateException quitting) {
                    // A looper that is quitting runs nothing more.
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Visibility and layout size of the surface, black overlay, fallback image and Flutter view. */
    public String views() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View flutter = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (MainActivity.Companion.findFlutterView(content.getChildAt(i)) != null) {
                flutter = content.getChildAt(i);
            }
        }
        return describe("surface", activity.getSurfaceView()) + "\n" + describe("overlay", activity.getBlackOverlay())
                + "\n" + describe("fallback", activity.getFallbackImage()) + "\n" + describe("flutter", flutter);
    }

    private static String describe(String name, View view) {
        String visibility = view.getVisibility() == View.VISIBLE ? "VISIBLE"
                : view.getVisibility() == View.INVISIBLE ? "INVISIBLE" : "GONE";
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        String at = lp instanceof FrameLayout.LayoutParams
                ? " at +" + ((FrameLayout.LayoutParams) lp).leftMargin + "," + ((FrameLayout.LayoutParams) lp).topMargin : "";
        return name + " " + visibility + " " + side(lp.width) + "x" + side(lp.height) + at;
    }

    private static String side(int size) {
        return size == ViewGroup.LayoutParams.MATCH_PARENT ? "match" : String.valueOf(size);
    }

    /**
     * Makes Android report ethernet, wifi, lte or no default network, and tells the registered callbacks; then one
     * frame (20 ms) passes, so what the callbacks posted to the main thread runs.
     */
    public void network(String kind) {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(cm);
        Network previous = cm.getActiveNetwork();
        if (kind.equals("none")) {
            shadow.setActiveNetworkInfo(null);
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadow.getNetworkCallbacks())) {
                callback.onLost(previous);
            }
        } else {
            int transport = kind.equals("ethernet") ? NetworkCapabilities.TRANSPORT_ETHERNET
                    : kind.equals("wifi") ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR;
            int type = kind.equals("ethernet") ? ConnectivityManager.TYPE_ETHERNET
                    : kind.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
            // Robolectric's getActiveNetwork gives the network whose id is the active NetworkInfo's type.
            Network network = ShadowNetwork.newInstance(type);
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                    NetworkInfo.State.CONNECTED);
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(transport);
            shadow.addNetwork(network, info);
            shadow.setActiveNetworkInfo(info);
            // Robolectric tells the default-network callbacks (onAvailable, onCapabilitiesChanged) itself.
            shadow.setNetworkCapabilities(network, capabilities);
        }
        waitMs(20);
    }

    /** JSON text to the maps, lists, numbers, strings and booleans a Flutter method call carries. */
    static Object toJava(String json) throws org.json.JSONException {
        Object value = new org.json.JSONTokener(json).nextValue();
        return convert(value);
    }

    private static Object convert(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(((JSONObject) value).opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(convert(((JSONArray) value).opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** The app's reply to one call. */
    public static final class Reply implements MethodChannel.Result {
        public Object value;
        public String code;
        public String text;

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode;
            text = "error " + errorCode + ": " + errorMessage;
        }

        @Override
        public void notImplemented() {
            text = "not implemented";
        }

        @Override
        public void success(Object result) {
            value = result;
            text = String.valueOf(result);
        }

        @Override
        public String toString() {
            return text == null ? "no reply" : text;
        }
    }
}
