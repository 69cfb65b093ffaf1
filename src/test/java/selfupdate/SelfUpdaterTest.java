/*
 * Exercises SelfUpdater against a local feed served from a temporary folder that holds a manifest
 * m.json and a three-byte app.apk. Results are checked through logs under the SelfUpdater tag and
 * through the updates folder under the app's files directory. feed() writes the manifest and
 * starts the server, and stop() shuts the server down and finishes any App a test launched. One
 * test installs a newer version twice, first without and then with device-owner status. The others
 * check that an equal version downloads nothing, and that plain-http URLs or a wrong digest throw
 * IllegalStateException and leave no file behind.
 */
package selfupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import io.ralvaren.signage.AdminReceiver;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import standin.App;
import standin.InstallerSession;
import standin.Start;
import standin.UpdateFeed;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstallerSession.class)
public class SelfUpdaterTest {
    // sha256 of "apk", the feed's app.apk.
    private static final String SHA = "dd37c2d7274f7ea982cb83390c36918fee9ce8889073c44b68cdc00bdb8c3e04";
    private final Application context = RuntimeEnvironment.getApplication();
    private final File updates = new File(context.getFilesDir(), "updates");
    /**
     * JUnit builds a fresh instance for each test method, so every test gets its own updater built
     * on the Robolectric application.
     */
    private final SelfUpdater updater = new SelfUpdater(context);
    private Path folder;
    private UpdateFeed feed;
    private App app;

    @After
    public void stop() {
        // feed is stopped unconditionally because every test in this class calls feed() first.
        feed.stop();
        if (app != null) {
            app.finish();
        }
    }

    /**
     * The tests pass the literal {base} where the served app.apk should be reached. The apk URL
     * and the digest are written into the JSON unchanged, and the method returns the URL of the
     * manifest on the feed's server.
     */
    private String feed(int code, String apkUrl, String sha256) throws Exception {
        folder = Files.createTempDirectory("feed");
        Files.writeString(folder.resolve("app.apk"), "apk");
        Files.writeString(folder.resolve("m.json"), "{\"version_code\": " + code
                + ", \"version_name\": \"v\", \"apk_url\": \"" + apkUrl + "\", \"sha256\": \"" + sha256 + "\"}");
        feed = UpdateFeed.start(folder.toFile());
        return feed.baseUrl + "m.json";
    }

    private boolean logged(String text) {
        // Matches on a substring across every captured log entry under the SelfUpdater tag, not
        // only the latest one.
        return ShadowLog.getLogsForTag("SelfUpdater").stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void newerVersionIsInstalledAndReported() throws Exception {
        // The digest is given in upper case and the install still completes, so the digest
        // comparison accepts either hex case.
        String url = feed(22, "{base}app.apk", SHA.toUpperCase());
        app = App.launch(null, false, line -> { });
        assertEquals("done", Start.selfUpdate(app, url));
        // Without device-owner status the install reports status -1, and a confirm-install
        // activity is started so a person can approve it.
        assertTrue(logged("install result: status=-1 version_code=22"));
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", shadowOf(context).getNextStartedActivity().getAction());

        // Once AdminReceiver is the device owner, the same update reports status 0 and needs no
        // confirmation.
        shadowOf(context.getSystemService(DevicePolicyManager.class))
                .setDeviceOwner(new ComponentName(context, AdminReceiver.class));
        assertEquals("done", Start.selfUpdate(app, url));
        assertTrue(logged("install result: status=0 version_code=22"));
        // After the install, the downloaded apk is gone from updates.
        assertEquals(0, updates.list().length);
    }

    @Test
    public void equalVersionDownloadsNothing() throws Exception {
        updater.checkForUpdate(feed(21, "{base}app.apk", SHA));
        // Version code 21 on both sides counts as up to date, and the updates folder is never even
        // created.
        assertTrue(logged("up to date (installed=21, manifest=21)"));
        assertFalse(updates.exists());
    }

    @Test
    public void httpUrlsAndDigestMismatchAreRefused() throws Exception {
        String url = feed(22, "http://127.0.0.1/app.apk", SHA);
        // The first check refuses the manifest URL itself when it is switched to http; the second
        // serves the manifest normally but refuses its http apk_url.
        assertThrows(IllegalStateException.class, () -> updater.checkForUpdate(url.replace("https:", "http:")));
        assertThrows(IllegalStateException.class, () -> updater.checkForUpdate(url));
        // Points apk_url back at the feed but alters the digest by turning every 'd' into 'e', so
        // only the digest check can refuse this download.
        Files.writeString(folder.resolve("m.json"), Files.readString(folder.resolve("m.json"))
                .replace("http://127.0.0.1/", "{base}").replace(SHA, SHA.replace('d', 'e')));
        assertThrows(IllegalStateException.class, () -> updater.checkForUpdate(url));
        // The folder exists by now, yet none of the three refusals leaves a file in it.
        assertEquals(0, updates.list().length);
    }
}
