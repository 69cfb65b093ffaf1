/*
 * Tests the kiosk lifecycle around MainActivity. As device owner, launch allows the app package in
 * lock task and enters locked mode, and a resume reapplies the declared panel width to the Flutter
 * view. Without device owner, enabling lock task only logs. Finishing detaches the engine display,
 * the kiosk listener, the size source and the network callback, after which the channel has no
 * handler.
 */
package io.ralvaren.signage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import app.kiosk.KioskHelper;
import app.playback2.ThermalSensors;
import app.playback2.VideoEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.App;

@RunWith(RobolectricTestRunner.class)
public class KioskLifecycleTest {
    private App app;

    @After
    public void finish() {
        // destroyDetachesTheActivity keeps its App in a local and finishes it itself, leaving app
        // null.
        if (app != null) {
            app.finish();
        }
    }

    @Test
    public void deviceOwnerIsPinnedAndUiConfinedOnResume() throws Exception {
        // The second argument is true here and false in the tests where no pinning happens.
        app = App.launch(null, true, line -> { });
        MainActivity activity = app.activity;
        assertArrayEquals(new String[] {"io.ralvaren.signage"}, activity.getSystemService(DevicePolicyManager.class)
                .getLockTaskPackages(new ComponentName(activity, AdminReceiver.class)));
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED,
                activity.getSystemService(ActivityManager.class).getLockTaskModeState());

        app.call("setDeclaredPanel", "{\"w\": 1280, \"h\": 720}");
        // Child 3 of the content view is the Flutter view.
        View flutter = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(3);
        // Reset to match-parent (-1) so that the width check proves resume rewrote it to the
        // declared 1280.
        flutter.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        app.controller.pause().resume();
        assertEquals(1280, flutter.getLayoutParams().width);
    }

    @Test
    public void withoutDeviceOwnerNothingIsPinned() {
        app = App.launch(null, false, line -> { });
        KioskHelper.INSTANCE.enableLockTask(app.activity);
        // Only a log line results, and the package stays out of lock task.
        assertEquals("not device owner — kiosk pinning unavailable", ShadowLog.getLogsForTag("Kiosk").get(0).msg);
        assertFalse(app.activity.getSystemService(DevicePolicyManager.class).isLockTaskPermitted("io.ralvaren.signage"));
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE,
                app.activity.getSystemService(ActivityManager.class).getLockTaskModeState());
    }

    @Test
    public void destroyDetachesTheActivity() throws Exception {
        App done = App.launch(null, false, line -> { });
        VideoEngine engine = ThermalSensors.cachedPlayer;
        ConnectivityManager cm = done.activity.getSystemService(ConnectivityManager.class);
        // Launch registers exactly one network callback, and finishing removes it.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        done.finish();
        assertNull(engine.display);
        assertNull(KioskHelper.INSTANCE.getListener());
        assertNull(KioskHelper.sizeSource);
        assertEquals(0, shadowOf(cm).getNetworkCallbacks().size());
        // After finish, a channel call gets a reply whose text names the missing handler.
        assertEquals("no handler on " + App.CHANNEL, done.call("status", "").text);
    }
}
