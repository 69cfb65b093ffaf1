/*
 * Each test sets the engine to PLAYING, replaces its target sampler with one returning the test's
 * target field, and creates the player, all on the engine thread. tick() writes a predicted
 * position into syncState stamped with the current time, resets the rate to 1.0, runs one
 * EngineTask and returns the engine's lastAction, so each assertion pairs an error with the action
 * chosen. Tests cover the rate trim deadband and seek cooldown, seek-lead learning and escalation,
 * holds with no target, loop-position wrapping, and core targets that set looping and pause.
 */
package app.playback2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.App;

/** The control tick's rules, each tick run on the engine thread with a known prediction and target. */
@RunWith(RobolectricTestRunner.class)
public class SyncControlTest {
    private App app;
    private VideoEngine engine;
    /**
     * Null makes the sampler report no target.
     */
    private Double target;

    @Before
    public void start() {
        app = App.launch(null, false, line -> { });
        engine = ThermalSensors.cachedPlayer;
        onEngine(() -> {
            engine.state = PlaybackState.PLAYING;
            engine.targetSampler = now -> target;
            return engine.getOrCreatePlayer();
        });
    }

    @After
    public void finish() {
        app.finish();
    }

    @Test
    public void deadbandTrimAndSeekWithItsCooldown() {
        // The error is prediction minus target. +14 ms stays in the deadband at rate 1.0.
        assertEquals("NormalRate", tick(1014, 1000.0));
        assertEquals(1.0, engine.rate, 0);
        // +40 ms slows to 0.99, and −90 ms speeds up to 1.02.
        assertEquals("SetRateCommand", tick(1040, 1000.0));
        assertEquals(0.99, engine.rate, 1e-9);
        assertEquals("SetRateCommand", tick(910, 1000.0));
        assertEquals(1.02, engine.rate, 1e-9);
        // +100 ms seeks, which starts the cooldown.
        assertEquals("SeekCommand", tick(1100, 1000.0));
        // Eight ticks of cooldown: a large error only trims the rate until it is spent.
        for (int i = 0; i < 7; i++) {
            assertEquals("SetRateCommand", tick(1500, 1000.0));
        }
        // A 500 ms lead during cooldown is trimmed only to 0.98. The eighth tick seeks again, for
        // two seeks in all.
        assertEquals(0.98, engine.rate, 1e-9);
        assertEquals("SeekCommand", tick(1500, 1000.0));
        assertEquals(2, engine.seeks);
    }

    @Test
    public void seekLeadIsLearnedFromLandingsAndNonConvergingSeeksEscalate() throws Exception {
        engine.seekState.leadMs = 200;
        engine.seekState.seeking = true;
        // A landing 50 ms ahead with a 200 ms lead lowers the lead to 165.
        tick(1050, 1000.0);
        assertEquals(165, engine.seekState.leadMs, 1e-9);
        engine.seekState.seeking = true;
        // A landing 2000 ms behind sets the lead to 1000, and a landing 2000 ms ahead sets it to
        // 0.
        tick(-1000, 1000.0);
        assertEquals(1000, engine.seekState.leadMs, 0);
        engine.seekState.seeking = true;
        tick(3000, 1000.0);
        assertEquals(0, engine.seekState.leadMs, 0);
        // Each landing 100 ms or more off counts; the fifth seek escalates to a re-prepare.
        engine.seekState.seekCooldownTicks = 0;
        engine.seekState.missedLandings = 0;
        // Four rounds of one seek followed by seven cooldown ticks, each landing 500 ms off.
        for (int landing = 0; landing < 4; landing++) {
            assertEquals("SeekCommand", tick(500, 1000.0));
            for (int i = 0; i < 7; i++) {
                tick(500, 1000.0);
            }
        }
        assertEquals(4, engine.seekState.missedLandings);
        File log = new File(app.activity.getFilesDir(), "escalation.jsonl");
        // A logger on a fresh file captures the single escalation line.
        engine.eventReporter = new SoakLogger(log);
        // The fifth seek becomes a re-prepare, which counts one escalation and clears the missed
        // landings.
        assertEquals("EscalateCommand", tick(500, 1000.0));
        assertEquals(1, engine.escalations);
        assertEquals(0, engine.seekState.missedLandings);
        JSONObject line = new JSONObject(new String(Files.readAllBytes(log.toPath())).trim());
        assertEquals("escalation", line.getString("event"));
        // The logged target is the 1000 ms target plus the learned lead.
        assertEquals(1000 + engine.seekState.leadMs, line.getDouble("target_ms"), 1e-9);
        assertEquals(engine.seekState.leadMs, line.getDouble("seek_lead_ms"), 1e-9);
        assertEquals(1, line.getLong("count"));
    }

    @Test
    public void noTargetHoldsAndALoopingTargetIsMovedToTheNearestIteration() {
        // With no target, the tick holds: it goes black, stops playing and leaves the error
        // undefined.
        assertEquals("Hold", tick(1000, null));
        assertTrue(engine.blackout);
        assertFalse(onEngine(() -> engine.player.getPlayWhenReady()));
        assertTrue(Double.isNaN(engine.errorMs));
        // The loop began 1000 ms ago and each iteration is 10000 ms long. A prediction of 29500
        // lies nearest the iteration target 31000, so the error is −1500.
        engine.targetSampler = new LoopPositionSampler(SystemClock.elapsedRealtime() - 1000, 10000, true);
        tick(29500, null);
        assertEquals(-1500, engine.errorMs, 1e-6);
        assertFalse(engine.blackout);
        assertTrue(onEngine(() -> engine.player.getPlayWhenReady()));
    }

    @Test
    public void coreTargetsShowTheSurfaceArmLoopingAndHoldAPausedFrame() {
        // The test's sampler is swapped for coreTarget, so push() supplies the targets.
        engine.outputHeld = true;
        engine.targetSampler = engine.coreTarget;
        push(2000, 3L, false, false);
        // An unpaused, non-final iteration shows the surface, and after 20 ms the UI thread shows
        // the video. It also enables looping with repeat mode 1.
        tick(2000, null);
        app.waitMs(20);
        assertTrue(engine.surfaceShown);
        assertTrue(app.activity.getVideoShown());
        assertTrue(engine.looping);
        assertEquals(1, (int) onEngine(() -> engine.player.getRepeatMode()));
        // A final, paused target turns looping off (repeat mode 0), pauses the player and leaves
        // the error undefined.
        push(2000, 4L, true, true);
        tick(2000, null);
        assertFalse(engine.looping);
        assertEquals(0, (int) onEngine(() -> engine.player.getRepeatMode()));
        assertTrue(engine.targetPaused);
        assertFalse(onEngine(() -> engine.player.getPlayWhenReady()));
        assertTrue(Double.isNaN(engine.errorMs));
        // The same target unpaused resumes playing.
        push(2000, 4L, true, false);
        tick(2000, null);
        assertFalse(engine.targetPaused);
        assertTrue(onEngine(() -> engine.player.getPlayWhenReady()));
    }

    private void push(double mediaPosMs, Long iteration, boolean finalIteration, boolean paused) {
        // Stamped with elapsedRealtime so that the target is fresh when the next tick reads it.
        engine.coreTarget.latest = new PlaybackSample(mediaPosMs, false, iteration, finalIteration, paused,
                SystemClock.elapsedRealtime());
    }

    /** One tick with the player predicted at predictedMs and, while the test's sampler is set, the given target. */
    private String tick(double predictedMs, Double targetMs) {
        target = targetMs;
        onEngine(() -> {
            synchronized (engine.syncState) {
                engine.syncState.position = predictedMs;
                // The tick reads Android's nanosecond clock.
                engine.syncState.updatedAtNs = SystemClock.uptimeMillis() * 1_000_000L;
            }
            // Resetting the rate makes each rate assertion reflect only this tick.
            engine.rate = 1.0;
            new EngineTask(engine, 1).run();
            return null;
        });
        // Read after the engine looper has idled, so it is the action of this tick.
        return engine.lastAction;
    }

    /** Runs on the engine thread, where the player lives. */
    private <T> T onEngine(Supplier<T> work) {
        // The list carries the result out of the lambda. Idling the engine looper runs the task
        // before get(0) reads it.
        List<T> result = new ArrayList<>();
        engine.postTask(() -> result.add(work.get()));
        shadowOf(engine.handlerThread.getLooper()).idle();
        return result.get(0);
    }
}
