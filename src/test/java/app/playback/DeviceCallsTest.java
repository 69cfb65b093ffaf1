/*
 * Exercises device calls on a launched app whose build manufacturer and model are set before
 * launch. The calls cover the network transport and its push on change, the thermal reading, app
 * info and directories, log levels, and argument errors. transport() builds capabilities with
 * chosen transport types and asks SignageEngine.transportName for their name.
 */
package app.playback;

import static android.net.NetworkCapabilities.TRANSPORT_BLUETOOTH;
import static android.net.NetworkCapabilities.TRANSPORT_CELLULAR;
import static android.net.NetworkCapabilities.TRANSPORT_ETHERNET;
import static android.net.NetworkCapabilities.TRANSPORT_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkCapabilities;
import android.util.Log;

import app.playback2.SignageEngine;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.App;

@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {
    private App app;

    @Before
    public void start() {
        // Set before launch, because appInfo's hwModel is checked as manufacturer and model joined
        // by a space.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("P1");
        app = App.launch(null, false, line -> { });
    }

    @After
    public void end() {
        app.finish();
    }

    private static String transport(int... transports) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        for (int transport : transports) {
            shadowOf(capabilities).addTransportType(transport);
        }
        return SignageEngine.transportName(capabilities);
    }

    @Test
    public void linkTransportAnswersAndIsPushedOnNetworkChange() throws Exception {
        List<String> pushed = new ArrayList<>();
        for (String kind : new String[] {"ethernet", "wifi", "lte", "none"}) {
            // Each network change pushes exactly one linkTransport line to Dart, and "none" pushes
            // null. The direct call then answers the same name.
            app.network(kind);
            String name = kind.equals("none") ? null : kind;
            pushed.add("linkTransport " + name);
            assertEquals(pushed, app.sent);
            assertEquals(name, app.call("linkTransport", "{}").value);
        }
        // With several transports, ethernet wins over wifi and wifi over cellular; bluetooth alone
        // gets no name.
        assertEquals("ethernet", transport(TRANSPORT_WIFI, TRANSPORT_ETHERNET));
        assertEquals("wifi", transport(TRANSPORT_CELLULAR, TRANSPORT_WIFI));
        assertNull(transport(TRANSPORT_BLUETOOTH));
    }

    @Test
    public void deviceTempCIsTheHottestThermalZoneInRange() throws Exception {
        // Read independently: the machine's zones may be absent (null) or differ from any fixed value.
        Double hottest = null;
        // Reads zones 0 to 7 directly. A reading above 1000 is taken as millidegrees, so 45000
        // becomes 45.0. Anything outside -50 to 150 is ignored, and the hottest value left is
        // kept.
        for (int zone = 0; zone < 8; zone++) {
            try {
                double t = Double.parseDouble(new String(Files.readAllBytes(
                        Paths.get("/sys/class/thermal/thermal_zone" + zone + "/temp"))).trim());
                t = t > 1000 ? t / 1000 : t;
                if (t > -50 && t < 150 && (hottest == null || t > hottest)) {
                    hottest = t;
                }
            } catch (Exception unreadable) {
                // skipped, as the app skips it
            }
        }
        // When no zone is readable, both sides are null.
        assertEquals(hottest, app.call("deviceTempC", "{}").value);
    }

    @Test
    public void appInfoDirsVersionAndUpdateCheck() throws Exception {
        Map<?, ?> info = (Map<?, ?>) app.call("appInfo", "{}").value;
        assertEquals("0.2.1+21", info.get("version"));
        assertEquals("Acme P1", info.get("hwModel"));
        String files = app.activity.getFilesDir().getAbsolutePath();
        Map<?, ?> dirs = (Map<?, ?>) app.call("appDirs", "{}").value;
        assertEquals(app.activity.getCacheDir().getAbsolutePath(), dirs.get("cacheDir"));
        assertEquals(files, dirs.get("filesDir"));
        assertEquals(app.activity.getExternalFilesDir(null).getAbsolutePath(), dirs.get("externalFilesDir"));
        // In an unknown storage state, externalFilesDir falls back to the internal files
        // directory.
        ShadowEnvironment.setExternalStorageState("unknown");
        assertEquals(files, ((Map<?, ?>) app.call("appDirs", "{}").value).get("externalFilesDir"));
        assertEquals("0.2.1-playback", app.call("engineVersion", "{}").value);
        assertEquals(false, app.call("updateCheck", "{}").value);
    }

    @Test
    public void logCoreEventLevels() throws Exception {
        // Levels w, e and d map to WARN, ERROR and DEBUG. An unknown or missing level logs at
        // INFO, and a missing message logs as an empty string.
        for (String args : new String[] {"{\"level\": \"w\", \"message\": \"a\"}", "{\"level\": \"e\", \"message\": \"b\"}",
                "{\"level\": \"d\"}", "{\"level\": \"x\", \"message\": \"c\"}", "{}"}) {
            app.call("logCoreEvent", args);
        }
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PMCore")) {
            logged.add(item.type + " " + item.msg);
        }
        assertEquals(Arrays.asList(Log.WARN + " a", Log.ERROR + " b", Log.DEBUG + " ", Log.INFO + " c", Log.INFO + " "),
                logged);
    }

    @Test
    public void unknownMethodAndArgsErrors() throws Exception {
        // An unknown method answers "not implemented". Each listed call lacks a required argument
        // or has an invalid one, and answers "error args: " plus its reason.
        assertEquals("not implemented", app.call("nope", "{}").text);
        String[][] calls = {
            {"startSoak", "{}", "path required"},
            {"playFromCore", "{}", "path required"},
            {"setOutputLatencyMs", "{}", "ms required"},
            {"pushCoreTarget", "{\"silence\": false}", "mediaPosMs required unless silence"},
            {"armScheduledStart", "{\"path\": \"a.mp4\"}", "path + startEpochMs required"},
            {"armScheduledStart", "{\"startEpochMs\": 5}", "path + startEpochMs required"},
            {"setScreenOutput", "{\"mode\": \"bumper\"}", "mode blackout | bumper+imagePath"},
            {"setScreenOutput", "{\"mode\": \"dim\", \"imagePath\": \"a.png\"}", "mode blackout | bumper+imagePath"},
        };
        for (String[] call : calls) {
            // The method name is the assertion message, so a failure names the call.
            assertEquals(call[0], "error args: " + call[2], app.call(call[0], call[1]).text);
        }
        // With silence true, mediaPosMs is not required, and the call succeeds with a null result
        // rendered as "null".
        assertEquals("null", app.call("pushCoreTarget", "{\"silence\": true}").text);
    }
}
