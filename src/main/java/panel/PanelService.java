package panel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import app.kiosk.PolicyProbe;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;

/**
 * Reads the panel geometry from the panel vendor's screen-config service over Binder.
 */
public final class PanelService {
    public static final ComponentName COMPONENT =
            new ComponentName("com.nova.screenconfig", "com.nova.screenconfig.ScreenConfigService");
    /** Asks the bound service for the binder of its config service. */
    public static final int TRANSACTION_GET_CONFIG_SERVICE = IBinder.FIRST_CALL_TRANSACTION;
    /** Asks the config service for its dump text. */
    public static final int TRANSACTION_DUMP = IBinder.FIRST_CALL_TRANSACTION + 1;
    public static final long BIND_TIMEOUT_MS = 5000L;
    // The dump carries the panel as "width=<px>" and "height=<px>".
    private static final Pattern WIDTH = Pattern.compile("\\bwidth=(-?\\d+)");
    private static final Pattern HEIGHT = Pattern.compile("\\bheight=(-?\\d+)");

    private PanelService() {
    }

    /** Binds the service and waits for its binder: (binder, connection), or null when there is none. */
    public static Pair bind(Context context) {
        Context app = context.getApplicationContext();
        IBinder[] bound = new IBinder[1];
        CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!app.bindService(new Intent().setComponent(COMPONENT), connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        try {
            if (!connected.await(BIND_TIMEOUT_MS, TimeUnit.MILLISECONDS) || bound[0] == null) {
                app.unbindService(connection);
                return null;
            }
        } catch (InterruptedException e) {
            // Kept for the caller, whose next wait then ends.
            Thread.currentThread().interrupt();
            app.unbindService(connection);
            return null;
        }
        return new Pair(bound[0], connection);
    }

    /** The config service's binder, or null when the reply carries none. */
    public static IBinder resolveService(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(TRANSACTION_GET_CONFIG_SERVICE, data, reply, 0);
            if ((Integer) new PolicyProbe(1).invoke(reply) <= 0) {
                return null;
            }
            return (IBinder) new PolicyProbe(2).invoke(reply);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /** The config service's dump text, or null. */
    public static String readDump(IBinder service) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            service.transact(TRANSACTION_DUMP, data, reply, 0);
            return (Integer) new PolicyProbe(1).invoke(reply) > 0 ? reply.readString() : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /** The panel's (width, height) in the dump, or null when either is missing. */
    public static Pair parseSize(String dump) {
        Matcher width = WIDTH.matcher(dump);
        Matcher height = HEIGHT.matcher(dump);
        if (!width.find() || !height.find()) {
            return null;
        }
        return new Pair(Integer.parseInt(width.group(1)), Integer.parseInt(height.group(1)));
    }

    public static void handleFailure(Throwable t) {
        Log.w("NovaScreenConfig", "unbinding the screen-config service failed", t);
    }
}
