// The start (stand-in for the device and the Dart UI): runs the app under Robolectric and plays its Dart side
// from a file (-Dinput=FILE) or stdin. Options: -Dpanel=WxH (screen-config service present), -DdeviceOwner=true,
// -Dfeed=DIR (starts the update feed stand-in on DIR and prints its URL).
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.net.ConnectivityManager;
import android.util.Log;

import app.kiosk.KioskHelper;
import app.playback2.ThermalSensors;
import app.playback2.VideoEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import selfupdate.SelfUpdater;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstallerSession.class)
public final class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        String feedDir = System.getProperty("feed");
        UpdateFeed feed = feedDir == null ? null : UpdateFeed.start(new File(feedDir));
        if (feed != null) {
            System.out.println("update feed at " + feed.baseUrl);
        }
        App app = App.launch(System.getProperty("panel"), Boolean.getBoolean("deviceOwner"), System.out::println);
        System.out.println("kiosk: lock task permitted "
                + app.activity.getSystemService(DevicePolicyManager.class).isLockTaskPermitted(app.activity.getPackageName())
                + ", lock task mode " + app.activity.getSystemService(ActivityManager.class).getLockTaskModeState());
        String input = System.getProperty("input");
        try (BufferedReader reader = new BufferedReader(input == null
                ? new InputStreamReader(System.in) : new FileReader(input))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] words = line.split("\\s+", 2);
                String rest = words.length > 1 ? words[1] : "";
                switch (words[0]) {
                    case "wait":
                        app.waitMs(Long.parseLong(rest));
                        break;
                    case "views":
                        System.out.println(app.views());
                        break;
                    case "network":
                        app.network(rest);
                        break;
                    case "selfupdate":
                        System.out.println("selfupdate: " + selfUpdate(app, rest));
                        break;
                    default:
                        // Any other first word goes to the engine channel as a method call; the
                        // rest of the line is parsed as JSON arguments, and an empty rest sends
                        // null arguments.
                        System.out.println("-> " + app.call(words[0], rest));
                }
            }
        }
        // Read before finish, because finish sets ThermalSensors.cachedPlayer to null.
        VideoEngine engine = ThermalSensors.cachedPlayer;
        ConnectivityManager connectivity = app.activity.getSystemService(ConnectivityManager.class);
        app.finish();
        System.out.println("destroyed: engine display " + engine.display + ", panel listener "
                + KioskHelper.INSTANCE.getListener() + ", size source " + KioskHelper.sizeSource + ", network callbacks "
                + shadowOf(connectivity).getNetworkCallbacks().size() + ", engine channel: " + app.call("status", ""));
        if (feed != null) {
            feed.stop();
        }
    }

    /**
     * Runs SelfUpdater off the main thread while the main looper keeps delivering broadcasts. The device's
     * installer (InstallerSession, which the caller's Robolectric config names) answers each committed session.
     */
    public static String selfUpdate(App app, String url) throws InterruptedException {
        // A one-element array lets the lambda write the outcome; it stays "done" when
        // checkForUpdate returns without throwing.
        String[] outcome = {"done"};
        Thread thread = new Thread(() -> {
            try {
                new SelfUpdater(app.activity.getApplicationContext()).checkForUpdate(url);
            } catch (Exception e) {
                Log.w("SelfUpdater", "update failed", e);
                outcome[0] = e.getClass().getSimpleName() + ": " + e.getMessage();
            }
        }, "selfupdate");
        thread.start();
        // Joining in 5 ms slices and idling the loopers in between keeps broadcasts for the
        // updater flowing while its thread runs; a plain join would leave them undelivered until
        // the thread ended.
        while (thread.isAlive()) {
            thread.join(5);
            App.idle();
        }
        // The installer's result broadcast waits behind the next frame's layout pass: run the clock past a frame.
        app.waitMs(20);
        return outcome[0];
    }
}
