/*
 * Drives the whole app through a launched App: channel calls, advancing Android's clock with
 * waitMs, then reading the status JSON, the view listing and the VideoEngine log tag. Covers
 * core-driven play that follows pushed targets, a scheduled start armed for a wall-clock instant,
 * and player errors with the resting screen output. The helpers read status by calling status and
 * parsing its returned string, and read a view as the first two words of its line in app.views().
 */
package app.playback2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.App;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Left without its closing brace so that callers can append more fields before closing it.
     */
    private static final String CLIP = "{\"path\": \"src/test/resources/clip.mp4\"";
    private App app;

    @After
    public void finish() {
        app.finish();
    }

    @Test
    public void coreDrivenPlayFollowsTargetsThenHoldsBlackUntilStop() throws Exception {
        app = App.launch(null, false, line -> { });
        app.call("playFromCore", "{\"path\": \"nope.mp4\"}");
        // A missing path is only logged, and the same engine then takes the real clip.
        assertTrue(logged("VideoEngine", "playFromCore: no such file: nope.mp4"));
        app.call("playFromCore", CLIP + "}");
        app.call("pushCoreTarget", "{\"mediaPosMs\": 0}");
        app.waitMs(100);
        // After target 0 and 100 ms, the Flutter view at index 3 is still visible, and the surface
        // takes the panel only by the first loop check.
        assertEquals("flutter VISIBLE", view(3));
        // Pushes targets 100, 350, …, 1850, eight in all, each 250 ms apart so they track the
        // clock.
        for (int target = 100; target <= 1850; target += 250) {
            app.call("pushCoreTarget", "{\"mediaPosMs\": " + target + "}");
            app.waitMs(250);
            if (target == 100) {
                assertTrue(logged("VideoEngine", "first core target — show surface takes the panel"));
                // The first line of the view listing is the video surface, shown at 64x64 with no
                // offset.
                assertEquals("surface VISIBLE 64x64 at +0,0", app.views().split("\n")[0]);
                assertEquals("flutter INVISIBLE", view(3));
            }
        }
        // The authority stops pushing at the end of the media; its last target runs out after 1.5 s.
        app.waitMs(1700);
        JSONObject status = status();
        assertEquals("PLAYING", status.getString("state"));
        // The clip lasts 2000 ms, and the position has reached at least 1900 ms after it ends.
        assertEquals(2000, status.getLong("dur_ms"));
        assertTrue(status.getLong("pos_ms") >= 1900);
        assertTrue(logged("VideoEngine", "playback ended — holding black for the authority's stop"));
        // State still reads PLAYING while the overlay at index 1 holds black, waiting for the stop
        // call.
        assertEquals("overlay VISIBLE", view(1));
        app.call("stop", "{}");
        app.waitMs(20);
        JSONObject stopped = status();
        assertEquals("IDLE", stopped.getString("state"));
        // Stopping does not add seeks, and the decoder name is still reported once idle.
        assertEquals(status.getLong("seeks"), stopped.getLong("seeks"));
        assertEquals("fake.avc.decoder", stopped.getString("decoder"));
        assertEquals("overlay GONE", view(1));
    }

    @Test
    public void armedStartIsBlackUntilItsInstantAndSkipsItsLateness() throws Exception {
        app = App.launch(null, false, line -> { });
        // The start is 600 ms ahead, so after 300 ms it must still be armed, with black overlay
        // and the Flutter view hidden.
        app.call("armScheduledStart", CLIP + ", \"startEpochMs\": " + (System.currentTimeMillis() + 600) + "}");
        app.waitMs(300);
        assertEquals("ARMED", status().getString("state"));
        assertEquals("overlay VISIBLE", view(1));
        assertEquals("flutter INVISIBLE", view(3));
        app.waitMs(300);
        waitUntil(() -> status().getString("state").equals("PLAYING"));
        // The engine thread runs in real time: let the UI thread take the overlay change it posted.
        app.waitMs(20);
        assertEquals("overlay GONE", view(1));
        // A start 1000 ms in the past fires at once and should skip ahead by its lateness.
        app.call("armScheduledStart", CLIP + ", \"startEpochMs\": " + (System.currentTimeMillis() - 1000) + "}");
        waitUntil(() -> ShadowLog.getLogsForTag("VideoEngine").stream()
                .filter(log -> log.msg.startsWith("scheduled start fired")).count() == 2);
        // Lateness is taken from the last "scheduled start fired" message by stripping every
        // non-digit.
        long late = Long.parseLong(lastLog("VideoEngine").replaceAll("\\D", ""));
        assertTrue(late >= 1000);
        // The position must be at least as far as the lateness, showing that the late part was
        // skipped rather than played from zero.
        assertTrue(status().getLong("pos_ms") >= late);
        app.call("armScheduledStart", "{\"path\": \"nope.mp4\", \"startEpochMs\": 0}");
        assertTrue(logged("VideoEngine", "arm: no such file: nope.mp4"));
    }

    @Test
    public void playerErrorsAreCountedAndTheRestingOutputIsImposedAtTheEndThenLifted() throws Exception {
        app = App.launch(null, false, line -> { });
        // pom.xml is not media, so preparing it ends in the ERROR state with one counted player
        // error.
        app.call("playFromCore", "{\"path\": \"pom.xml\"}");
        waitUntil(() -> status().getString("state").equals("ERROR"));
        JSONObject failed = status();
        assertEquals("ERROR", failed.getString("state"));
        assertEquals(1, failed.getLong("player_errors"));
        assertTrue(failed.getString("last_error").startsWith("ERROR_CODE_"));
        VideoEngine engine = ThermalSensors.cachedPlayer;
        app.call("setScreenOutput", "{\"mode\": \"bumper\", \"imagePath\": \"bumper.png\"}");
        app.call("playFromCore", CLIP + "}");
        // Target 1800 is near the end of the 2000 ms clip, so playback ends soon after.
        app.call("pushCoreTarget", "{\"mediaPosMs\": 1800}");
        app.waitMs(300);
        // The output the Dart side set stays while targets are renderable.
        assertEquals("fallback VISIBLE", view(2));
        waitUntil(() -> engine.outputImposed);
        assertTrue(logged("VideoEngine",
                "playback ended — imposing the remembered resting output ahead of the authority's stop"));
        // A new play with a renderable target at 0 takes away the output the engine imposed on
        // itself.
        app.call("playFromCore", CLIP + "}");
        app.call("pushCoreTarget", "{\"mediaPosMs\": 0}");
        app.waitMs(300);
        assertTrue(logged("VideoEngine", "renderable target — lifting the self-imposed resting output"));
        assertEquals("fallback GONE", view(2));
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Media is loaded in real time: runs Android's clock until the condition holds, for at most 5 s of it. */
    private void waitUntil(Condition condition) throws Exception {
        // 100 tries of 50 ms give the 5 s limit. On timeout it returns without failing, and the
        // caller's next assertion reports it.
        for (int i = 0; i < 100 && !condition.holds(); i++) {
            app.waitMs(50);
        }
    }

    private JSONObject status() throws Exception {
        return new JSONObject((String) app.call("status", "{}").value);
    }

    private String view(int index) {
        // The index counts lines of the listing. The first two words are the view's name and its
        // visibility.
        String[] words = app.views().split("\n")[index].split(" ");
        return words[0] + " " + words[1];
    }

    static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    /**
     * Despite the tag parameter, only "scheduled start fired" messages are considered, and the
     * last one is returned.
     */
    private static String lastLog(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith("scheduled start fired"))
                .reduce((a, b) -> b).get().msg;
    }
}
