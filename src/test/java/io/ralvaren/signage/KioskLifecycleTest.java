package io.ralvaren.signage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import app.kiosk.KioskHelper;
import app.playback2.ThermalSensors;
import app.playback2.VideoEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.App;

@RunWith(RobolectricTestRunner.class)
public class KioskLifecycleTest {
    @Test
    public void deviceOwnerIsPinnedAndTheUiConfinedOnEachResume() throws Exception {
        App app = App.launch(null, true, line -> { });
        MainActivity activity = app.activity;
        DevicePolicyManager dpm = activity.getSystemService(DevicePolicyManager.class);
        assertArrayEquals(new String[] {"io.ralvaren.signage"},
                dpm.getLockTaskPackages(new ComponentName(activity, AdminReceiver.class)));
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED,
                activity.getSystemService(ActivityManager.class).getLockTaskModeState());

        app.call("setDeclaredPanel", "{\"w\": 1280, \"h\": 720}");
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.getChildAt(3).setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        app.controller.pause().resume();
        assertEquals(1280, content.getChildAt(3).getLayoutParams().width);
        app.finish();
    }

    @Test
    public void withoutDeviceOwnerNothingIsPinned() {
        App app = App.launch(null, false, line -> { });
        MainActivity activity = app.activity;
        KioskHelper.INSTANCE.enableLockTask(activity);
        assertTrue(ShadowLog.getLogsForTag("Kiosk").get(0).msg.startsWith("not device owner"));
        assertFalse(activity.getSystemService(DevicePolicyManager.class).isLockTaskPermitted(activity.getPackageName()));
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE,
                activity.getSystemService(ActivityManager.class).getLockTaskModeState());
        app.finish();
    }

    @Test
    public void destroyDetachesTheActivity() throws Exception {
        App app = App.launch(null, false, line -> { });
        VideoEngine engine = ThermalSensors.cachedPlayer;
        ConnectivityManager cm = app.activity.getSystemService(ConnectivityManager.class);
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        app.finish();
        assertNull(engine.display);
        assertNull(KioskHelper.INSTANCE.getListener());
        assertNull(KioskHelper.sizeSource);
        assertEquals(0, shadowOf(cm).getNetworkCallbacks().size());
        assertEquals("no handler on " + App.CHANNEL, app.call("status", "").text);
    }
}
