/*
 * Tests soak mode: startSoak plays a file on loop and appends JSON lines to a single file under
 * the app's soak directory, and stop ends sampling and closes the writer. Each test launches the
 * app and takes the VideoEngine cached in ThermalSensors.cachedPlayer, so engine fields are read
 * directly. The second test injects a player error on the engine thread and checks the error line,
 * the ERROR state and the re-prepare roughly 2 s later.
 */
package app.playback2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.PlaybackException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.App;

@RunWith(RobolectricTestRunner.class)
public class SoakTest {
    private App app;
    private VideoEngine engine;

    @Before
    public void start() {
        app = App.launch(null, false, line -> { });
        engine = ThermalSensors.cachedPlayer;
    }

    @After
    public void end() {
        app.finish();
    }

    /**
     * Exactly one file must appear in the soak directory, and that file is returned for reading
     * its lines.
     */
    private File soak() throws Exception {
        app.call("startSoak", "{\"path\": \"src/test/resources/clip.mp4\"}");
        File[] files = new File(app.activity.getFilesDir(), "soak").listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    private static JSONObject line(File file, int i) throws Exception {
        return new JSONObject(Files.readAllLines(file.toPath()).get(i));
    }

    @Test
    public void soakLoopsAndSamplesEvery30sUntilStop() throws Exception {
        File file = soak();
        assertTrue(ShadowLog.getLogsForTag("VideoEngine").stream()
                .anyMatch(item -> item.msg.equals("soak started: src/test/resources/clip.mp4 \u2192 " + file)));
        // Over 65 s of clock exactly two samples are written, 30000 ms apart.
        app.waitMs(65000);
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(2, lines.size());
        JSONObject first = line(file, 0);
        JSONObject second = line(file, 1);
        for (String key : ("wall elapsed_ms uptime_s state pos_ms err_ms rate seeks escalations seek_lead_ms loops"
                + " dropped rendered skipped player_errors last_error decoder thermal_status heap_used_mb").split(" ")) {
            assertTrue(key, second.has(key));
        }
        // thermal_zones is present only when readTemperatures returns non-null.
        assertEquals(ThermalSensors.readTemperatures() != null, second.has("thermal_zones"));
        assertEquals("PLAYING", second.get("state"));
        assertEquals(30000, second.getLong("elapsed_ms") - first.getLong("elapsed_ms"));
        // Looping playback must raise both the loop count and the rendered frames between samples.
        assertTrue(first.getLong("loops") > 0 && second.getLong("loops") > first.getLong("loops"));
        assertTrue(first.getLong("rendered") > 0 && second.getLong("rendered") > first.getLong("rendered"));
        assertTrue(app.views().contains("flutter INVISIBLE"));

        // The logger is kept before stop so that its writer can be checked afterwards.
        SoakLogger log = engine.eventReporter;
        app.call("stop", "{}");
        app.waitMs(30000);
        // Another 30 s after stop adds no lines, and flushing then throws IOException, which the
        // writer does once it is closed.
        assertEquals(lines, Files.readAllLines(file.toPath()));
        assertThrows(IOException.class, log.writer::flush);
    }

    @Test
    public void missingFileIsOnlyLoggedAndPlayerErrorReprepares() throws Exception {
        app.call("startSoak", "{\"path\": \"no/such.mp4\"}");
        assertTrue(ShadowLog.getLogsForTag("VideoEngine").stream()
                .anyMatch(item -> item.msg.equals("soak: no such file: no/such.mp4")));
        // A missing file creates no soak directory and leaves soaking false.
        assertFalse(new File(app.activity.getFilesDir(), "soak").exists());
        assertFalse(engine.soaking);

        File file = soak();
        app.waitMs(300);
        // The callback runs on the engine thread, and App.idle drains it before the file is read.
        engine.postTask(() -> {
            engine.videoListener.onPlayerError(
                    new PlaybackException("boom", null, PlaybackException.ERROR_CODE_DECODING_FAILED));
            return null;
        });
        App.idle();
        JSONObject error = line(file, 0);
        assertEquals("player_error", error.get("event"));
        assertEquals("ERROR_CODE_DECODING_FAILED", error.get("code"));
        assertEquals("boom", error.get("message"));
        // A count of 1 marks the first error since the soak started.
        assertEquals(1, error.getInt("count"));
        assertEquals(PlaybackState.ERROR, engine.state);
        // At 1900 ms the re-prepare has not happened yet. By 2000 ms its line is written and the
        // state is back to PLAYING.
        app.waitMs(1900);
        assertEquals(1, Files.readAllLines(file.toPath()).size());
        app.waitMs(100);
        JSONObject reprepare = line(file, 1);
        assertEquals("error_reprepare", reprepare.get("event"));
        assertTrue(reprepare.has("seek_lead_ms"));
        assertEquals(PlaybackState.PLAYING, engine.state);
    }
}
