/*
 * Launches App with a panel size string, or with null, and follows the thread named panel-geometry
 * that the activity starts. A size that is found is stored, pushed once to Flutter as
 * discoveredPanel and applied to the Flutter view. A panel declared over the channel overrides it
 * until it is cleared, unreadable geometry is retried and then abandoned, and a non-positive size
 * stores nothing. joinGeometryThread and join wait for that thread while letting the main looper
 * run.
 */
package video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.App;

@RunWith(RobolectricTestRunner.class)
public class PanelGeometryTest {
    private App app;

    @After
    public void finish() {
        // Every test assigns app first, so finishing it here never meets null.
        app.finish();
    }

    @Test
    public void discoveredPanelIsStoredPushedOnceAndLaidOut() throws Exception {
        // This string is the geometry the launched activity reads; with null it is unreadable, and
        // with "0x1080" its width is zero.
        app = App.launch("1920x1080", false, line -> { });
        joinGeometryThread();
        // app.sent records what was pushed to Flutter: exactly one message, carrying the
        // discovered size.
        assertEquals("[discoveredPanel {w=1920, h=1080}]", app.sent.toString());
        assertEquals("{w=1920, h=1080}", app.call("discoveredPanel", "{}").text);
        // The fourth line of views() describes the Flutter view.
        assertEquals("flutter VISIBLE 1920x1080 at +0,0", app.views().split("\n")[3]);
        // The same size read again changes nothing, so nothing is pushed.
        Thread again = new Thread(new MainTask(2, app.activity));
        again.start();
        join(app, again);
        assertEquals(1, app.sent.size());
    }

    @Test
    public void declaredPanelWinsOverTheDiscoveredOneUntilCleared() throws Exception {
        app = App.launch("1920x1080", false, line -> { });
        joinGeometryThread();
        app.call("setDeclaredPanel", "{\"w\": 1280, \"h\": 720}");
        // The declared 1280x720 resizes both the surface and the Flutter view, yet discoveredPanel
        // still reports the found size.
        assertEquals("surface VISIBLE 1280x720 at +0,0", app.views().split("\n")[0]);
        assertEquals("flutter VISIBLE 1280x720 at +0,0", app.views().split("\n")[3]);
        assertEquals("{w=1920, h=1080}", app.call("discoveredPanel", "{}").text);
        // A declaration without h clears the declared panel, and the surface returns to the
        // discovered 1920x1080.
        app.call("setDeclaredPanel", "{\"w\": 1280}");
        assertEquals("surface VISIBLE 1920x1080 at +0,0", app.views().split("\n")[0]);
    }

    @Test
    public void unreadableGeometryIsRetriedThenKept() throws Exception {
        app = App.launch(null, false, line -> { });
        // Cutting every retry delay to 1 ms keeps the test short. Nine attempts leave eight retry
        // messages between them and one final give-up message.
        Arrays.fill(app.activity.retryDelaysMs, 1);
        joinGeometryThread();
        assertEquals(8, ShadowLog.getLogsForTag("MainActivity").stream()
                .filter(log -> log.msg.startsWith("panel geometry not readable — retrying in")).count());
        assertEquals("panel geometry still not readable after 9 attempts — keeping nothing",
                ShadowLog.getLogsForTag("MainActivity").get(ShadowLog.getLogsForTag("MainActivity").size() - 1).msg);
        // After the retries give up, discoveredPanel holds no value.
        assertNull(app.call("discoveredPanel", "{}").value);
    }

    @Test
    public void nonPositiveGeometryEndsTheReadsWithoutStoring() throws Exception {
        app = App.launch("0x1080", false, line -> { });
        joinGeometryThread();
        assertNull(app.call("discoveredPanel", "{}").value);
        // Nothing is pushed, and the Flutter view keeps match_parent.
        assertEquals(0, app.sent.size());
        assertEquals("flutter VISIBLE matchxmatch at +0,0", app.views().split("\n")[3]);
    }

    private void joinGeometryThread() throws InterruptedException {
        // Finds the thread by name among the live threads; if it has already ended, nothing is
        // joined and only the final wait below runs.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("panel-geometry")) {
                join(app, thread);
            }
        }
        // What the thread posted, even when it ended before it was looked for.
        app.waitMs(20);
    }

    /** The service connection and the view work arrive on the main looper, which runs while the thread is waited for. */
    static void join(App app, Thread thread) throws InterruptedException {
        // Short looper runs alternate with 5 ms joins, so work the thread posts is handled while
        // it is still alive. The last 20 ms run takes whatever it posted just before it ended.
        while (thread.isAlive()) {
            app.waitMs(10);
            thread.join(5);
        }
        app.waitMs(20);
    }
}
