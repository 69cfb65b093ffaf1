/*
 * Runs one of three engine jobs, chosen by mode. Mode 0 writes one soak-test sample as a JSON line
 * and reposts itself every 30 s while soaking. Mode 1 is the playback tick: in ARMED it fires the
 * scheduled start once the instant arrives; in PLAYING it compares a predicted media position with
 * the sampler's target and corrects by rate, seek or full re-prepare. Any other mode re-prepares
 * the player after an error while soaking. Every mode reads and writes VideoEngine fields
 * directly, chiefly seekState (the seek controller) and syncState (the last observed position,
 * read under its own lock).
 */
package app.playback2;

import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;

import app.display.SignageDisplay;
import app.kiosk.PanelSizeListener;

import java.io.File;
import java.io.FileWriter;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.Reflection;
import kotlin.ranges.RangesKt;

import org.json.JSONObject;

/**
 * A single Runnable type serves all three jobs; mode selects the branch, and each run does one
 * pass with no state kept on the task.
 */
public final class EngineTask implements Runnable {
    /**
     * 0 is the soak sample, 1 is the playback tick, and any other value is the error re-prepare.
     */
    public final int mode;
    public final VideoEngine engine;

    public EngineTask(VideoEngine engine, int mode) {
        this.mode = mode;
        this.engine = engine;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Sampling needs both soaking and a non-null eventReporter; if either is missing,
                // nothing is reposted and the sampling loop ends.
                if (engine.soaking) {
                    SoakLogger soakLogger = engine.eventReporter;
                    if (soakLogger != null) {
                        ExoPlayer player = engine.player;
                        DecoderCounters frameStats;
                        if (player != null) {
                            frameStats = player.getVideoDecoderCounters();
                        } else {
                            frameStats = null;
                        }
                        // StatsSampler copies the engine's counters and the decoder counters
                        // captured just above into the sample; frameStats is null when there is no
                        // player.
                        StatsSampler statsSampler = new StatsSampler(engine, player, frameStats);
                        Context context = engine.context;
                        Object result;
                        // Any Throwable while building or writing the sample becomes a failure
                        // result that is logged as a warning. The repost further down still
                        // happens, so one bad sample does not stop the loop.
                        try {
                            JSONObject sample = new JSONObject();
                            sample.put("wall", System.currentTimeMillis());
                            sample.put("elapsed_ms", SystemClock.elapsedRealtime());
                            statsSampler.invoke(sample);
                            Object systemService = context.getSystemService(Context.POWER_SERVICE);
                            // Without a PowerManager, thermal_status is written as -1.
                            PowerManager powerManager = systemService instanceof PowerManager ? (PowerManager) systemService : null;
                            // A failing thermal query only leaves thermal_status out of the
                            // sample. Its failure result is discarded, and the sample is still
                            // written.
                            try {
                                sample.put("thermal_status", powerManager != null ? powerManager.getCurrentThermalStatus() : -1);
                            } catch (Throwable error) {
                                ResultKt.createFailure(error);
                            }
                            JSONObject temperatures = ThermalSensors.readTemperatures();
                            if (temperatures != null) {
                                sample.put("thermal_zones", temperatures);
                            }
                            Runtime runtime = Runtime.getRuntime();
                            // Used heap in whole MiB, truncated by integer division: 157,286,400
                            // bytes used gives 150.
                            sample.put("heap_used_mb", (runtime.totalMemory() - runtime.freeMemory()) / 1048576);
                            FileWriter writer = soakLogger.writer;
                            // Each sample goes on its own line and is flushed immediately, so the
                            // file holds every finished sample even if the process dies.
                            writer.append(sample.toString()).append('\n');
                            writer.flush();
                            result = Unit.INSTANCE;
                        } catch (Throwable error) {
                            result = ResultKt.createFailure(error);
                        }
                        Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
                        if (failure != null) {
                            Log.w("SoakLogger", "sample failed", failure);
                        }
                        // soaking is checked again so that turning soaking off during a sample
                        // stops the next repost.
                        if (engine.soaking) {
                            engine.handler.postDelayed(new EngineTask(engine, 0), 30000L);
                        }
                    }
                    break;
                }
                break;
            case 1:
                // The flag is cleared before any branch runs, so it is false even when the tick
                // ends early in IDLE or without a player. Those cases skip publishState and
                // scheduleReport.
                engine.reportScheduled = false;
                if (engine.state != PlaybackState.IDLE) {
                    ExoPlayer player = engine.player;
                    if (player != null) {
                        PositionSampler positionSampler = engine.targetSampler;
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        PlaybackState playbackState = engine.state;
                        // Stays null in ARMED; only the PLAYING branch computes a prediction.
                        Double prediction = null;
                        // In ARMED, startAtElapsedMs holds the elapsedRealtime instant the start is
                        // due. The start fires on the first tick at or after it; lateness over 100
                        // ms is skipped by seeking that far into the media, e.g. firing 250 ms
                        // late seeks to 250 ms.
                        if (playbackState == PlaybackState.ARMED) {
                            // The armed start fires only while a target sampler is set; without
                            // one the state stays ARMED.
                            if (positionSampler != null) {
                                long startAt = engine.startAtElapsedMs;
                                if (elapsedRealtime >= startAt) {
                                    long lateness = elapsedRealtime - startAt;
                                    if (lateness < 0) {
                                        lateness = 0;
                                    }
                                    if (lateness > 100.0d) {
                                        player.seekTo(lateness);
                                    }
                                    player.setPlayWhenReady(true);
                                    engine.state = PlaybackState.PLAYING;
                                    engine.setBlackout(false);
                                    // Clears the seek controller so the first PLAYING tick has no
                                    // cooldown, no pending landing check and no missed landings
                                    // left from an earlier run.
                                    ControllerState seekState = engine.seekState;
                                    seekState.seekCooldownTicks = 0;
                                    seekState.seeking = false;
                                    seekState.missedLandings = 0;
                                    Log.i("VideoEngine", "scheduled start fired (offset " + lateness + " ms)");
                                }
                            }
                        } else if (playbackState == PlaybackState.PLAYING && positionSampler != null) {
                            // syncState is shared with whatever records observed positions, so its
                            // fields are read together under its lock to get a consistent
                            // position, timestamp and latency.
                            PositionState positionState = engine.syncState;
                            long nanoTime = System.nanoTime();
                            // The engine's current playback rate. The prediction advances the last
                            // observed position at this rate, not at 1.0.
                            double rate = engine.rate;
                            // Predicted media position from the last observed position, advanced at the current rate
                            synchronized (positionState) {
                                // NaN position means nothing has been observed yet; prediction stays
                                // null and no correction command is issued this tick.
                                if (!Double.isNaN(positionState.position)) {
                                    // nanoTime minus updatedAtNs, divided by 1e6, gives
                                    // milliseconds.
                                    double sinceFrameMs = (nanoTime - positionState.updatedAtNs) / 1000000.0d;
                                    // e.g. 40 ms since the update, output latency 20, rate 1.01 and
                                    // last position 5000 give 5020.2 ms.
                                    prediction = Double.valueOf((sinceFrameMs - positionState.outputLatencyMs) * rate + positionState.position);
                                }
                            }
                            // The target media position for this instant, or null when the sampler
                            // has none; a null target leads to Hold below.
                            Double positionAt = positionSampler.positionAt(elapsedRealtime);
                            // With outputHeld, the core target also drives screen visibility,
                            // looping, the resting output and pause before any correction.
                            if (engine.outputHeld) {
                                // With no target the picture is blacked out, but only once the
                                // surface has been shown.
                                if (positionAt == null) {
                                    if (engine.surfaceShown) {
                                        engine.setBlackout(true);
                                    }
                                } else {
                                    // The first target ever seen shows the video surface;
                                    // surfaceShown then stays true.
                                    if (!engine.surfaceShown) {
                                        engine.surfaceShown = true;
                                        SignageDisplay display = engine.display;
                                        if (display != null) {
                                            display.showVideoSurface(true);
                                        }
                                        Log.i("VideoEngine", "first core target — show surface takes the panel");
                                    }
                                    engine.setBlackout(false);
                                }
                                PlaybackSample loopSample = engine.coreTarget.latest;
                                // A loop counts as armed only when the latest core sample is no
                                // older than MAX_EXTRAPOLATION_MS, carries a loop iteration and is
                                // not the final iteration. A stale sample disarms it.
                                boolean loopArmed = loopSample != null && elapsedRealtime - loopSample.atElapsedMs <= PositionExtrapolator.MAX_EXTRAPOLATION_MS && loopSample.loopIteration != null && !loopSample.loopFinalIteration;
                                // The repeat mode changes only on a transition. REPEAT_MODE_ONE
                                // lets the player wrap to the start by itself; REPEAT_MODE_OFF on
                                // the final iteration lets the media reach its end.
                                if (loopArmed != engine.looping) {
                                    engine.looping = loopArmed;
                                    player.setRepeatMode(loopArmed ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
                                    String message = "device-local loop ended — letting the media run out";
                                    if (loopArmed) {
                                        PlaybackSample armedSample = engine.coreTarget.latest;
                                        message = "device-local loop armed (iteration " + (armedSample != null ? armedSample.loopIteration : null) + ") — wrapping in the decoder, not seeking";
                                    } else {
                                        PlaybackSample endedSample = engine.coreTarget.latest;
                                        if (endedSample != null ? endedSample.loopFinalIteration : false) {
                                            PlaybackSample finalSample = engine.coreTarget.latest;
                                            message = "final playthrough (iteration " + (finalSample != null ? finalSample.loopIteration : null) + ") — wrap disarmed ahead of the boundary; the media runs out";
                                        }
                                    }
                                    Log.i("VideoEngine", message);
                                }
                                // A resting output that the engine put up itself is cleared as
                                // soon as a target can be rendered.
                                if (engine.outputImposed && positionAt != null) {
                                    Log.i("VideoEngine", "renderable target — lifting the self-imposed resting output");
                                    engine.outputImposed = false;
                                    engine.restingOutput = null;
                                    SignageDisplay display = engine.display;
                                    if (display != null) {
                                        display.showOutput(null, false);
                                    }
                                }
                                PlaybackSample pauseSample = engine.coreTarget.latest;
                                // Pause is honoured only with a target and a fresh core sample
                                // that is flagged paused; a stale sample counts as not paused.
                                boolean paused = positionAt != null && pauseSample != null && elapsedRealtime - pauseSample.atElapsedMs <= PositionExtrapolator.MAX_EXTRAPOLATION_MS && pauseSample.paused;
                                // On each pause transition the position record and seek controller
                                // are reset, so positions observed before the change do not drive
                                // a correction afterwards.
                                if (paused != engine.targetPaused) {
                                    engine.targetPaused = paused;
                                    engine.syncState.reset();
                                    ControllerState seekState = engine.seekState;
                                    seekState.seekCooldownTicks = 0;
                                    seekState.seeking = false;
                                    seekState.missedLandings = 0;
                                    if (paused) {
                                        player.setPlayWhenReady(false);
                                        long seekPosition = engine.toSeekPosition(player, positionAt);
                                        // Seeks only when the held frame is more than 50 ms from
                                        // the target: at 1000 ms with a target of 1030 ms there is
                                        // no seek, while 1080 ms would seek.
                                        if (Math.abs(player.getCurrentPosition() - seekPosition) > 50) {
                                            player.seekTo(seekPosition);
                                        }
                                        Log.i("VideoEngine", "core target paused — holding the frame at " + seekPosition + " ms");
                                    } else {
                                        player.setPlayWhenReady(true);
                                        Log.i("VideoEngine", "core target resumed — rejoining the timeline");
                                    }
                                }
                                // While paused, no correction runs. errorMs becomes NaN, the state
                                // is still published, and the break leaves the whole switch.
                                if (engine.targetPaused) {
                                    engine.errorMs = Double.NaN;
                                    engine.publishState();
                                    engine.scheduleReport();
                                    break;
                                }
                            }
                            // Without a prediction, no command is chosen, so errorMs and
                            // lastAction keep their previous values for this tick.
                            if (prediction != null) {
                                Double target;
                                if (positionAt != null) {
                                    double targetMs = positionAt.doubleValue();
                                    // Move the target to the loop iteration nearest the predicted position
                                    LoopPositionSampler loopSampler = positionSampler instanceof LoopPositionSampler ? (LoopPositionSampler) positionSampler : null;
                                    if (loopSampler != null) {
                                        if (loopSampler.loop) {
                                            double loopMs = loopSampler.durationMs;
                                            // Shifts the target by whole loop lengths. With a loop
                                            // of 10000 ms, a target of 2000 and a prediction of
                                            // 21950, round(1.995) is 2, so the target becomes
                                            // 22000.
                                            targetMs += Math.round((prediction.doubleValue() - targetMs) / loopMs) * loopMs;
                                        }
                                    } else {
                                        // Without a loop sampler, the player's duration is the
                                        // loop length, and only while the device loop is armed. A
                                        // non-positive (unknown) duration leaves the target as it
                                        // is.
                                        long duration = player.getDuration();
                                        if (engine.looping && duration > 0) {
                                            double durationMs = duration;
                                            targetMs += Math.round((prediction.doubleValue() - targetMs) / durationMs) * durationMs;
                                        }
                                    }
                                    target = Double.valueOf(targetMs);
                                } else {
                                    target = null;
                                }
                                // seekState keeps its cooldown, landing flag, learned lead and
                                // missed-landing count across ticks, and the command choice reads
                                // and updates all of them.
                                ControllerState seekState = engine.seekState;
                                double predicted = prediction.doubleValue();
                                // Small drift: nudge the rate; large drift: seek ahead by the learned lead;
                                // repeated failed seeks: full re-prepare
                                Object command;
                                if (target != null) {
                                    double targetMs = target.doubleValue();
                                    int cooldown = seekState.seekCooldownTicks;
                                    // seekCooldownTicks counts down the ticks after a seek: a seek
                                    // sets it to 8, and no new seek is issued until it is back to 0.
                                    if (cooldown > 0) {
                                        cooldown--;
                                        seekState.seekCooldownTicks = cooldown;
                                    }
                                    double error = predicted - targetMs;
                                    double absError = Math.abs(error);
                                    // First tick after a seek: the lead moves against 70% of the
                                    // landing error, e.g. lead 200 and error +50 give 165, within
                                    // the bounds 0 and 1000. missedLandings counts landings still
                                    // 100 ms or more off.
                                    if (seekState.seeking) {
                                        seekState.seeking = false;
                                        seekState.leadMs = RangesKt.coerceIn(seekState.leadMs - 0.7d * error, 0.0d, 1000.0d);
                                        seekState.missedLandings = absError >= 100.0d ? seekState.missedLandings + 1 : 0;
                                    }
                                    // Under 15 ms of error plays at normal rate. At 100 ms or more
                                    // with no cooldown, it seeks. Anything else, including a large
                                    // error during cooldown, nudges the rate by error/4000,
                                    // clamped to 0.98–1.02. An error of -40 ms gives 1.01; +200 ms
                                    // gives 0.95, clamped to 0.98.
                                    if (absError < 15.0d) {
                                        command = NormalRate.INSTANCE;
                                    } else if (absError >= 100.0d && seekState.seekCooldownTicks == 0) {
                                        // Sets seeking so the next tick measures where this seek
                                        // landed and adjusts the lead.
                                        seekState.seekCooldownTicks = 8;
                                        seekState.seeking = true;
                                        // After four landings in a row that each missed by 100 ms
                                        // or more, a plain seek is replaced by a full re-prepare
                                        // and the count starts over.
                                        if (seekState.missedLandings >= 4) {
                                            seekState.missedLandings = 0;
                                            // Aims past the target by the learned lead, which
                                            // covers the time the seek takes to land.
                                            command = new EscalateCommand(targetMs + seekState.leadMs);
                                        } else {
                                            command = new SeekCommand(targetMs + seekState.leadMs);
                                        }
                                    } else {
                                        command = new SetRateCommand(RangesKt.coerceIn(1.0d - error / 4000.0d, 0.98d, 1.02d));
                                    }
                                } else {
                                    // No target means nothing to follow. The controller is
                                    // cleared, so tracking resumes later without a stale cooldown
                                    // or landing check.
                                    seekState.seekCooldownTicks = 0;
                                    seekState.seeking = false;
                                    command = Hold.INSTANCE;
                                }
                                // Positive errorMs means the prediction is ahead of the target;
                                // NaN means there was no target.
                                engine.errorMs = target != null ? prediction.doubleValue() - target.doubleValue() : Double.NaN;
                                ExoPlayer current = engine.player;
                                if (current != null) {
                                    // Every command except Hold resumes playback if it was paused,
                                    // for example after an earlier Hold.
                                    if (!(command instanceof Hold) && !current.getPlayWhenReady()) {
                                        current.setPlayWhenReady(true);
                                    }
                                    if (command instanceof NormalRate) {
                                        engine.rate = 1.0d;
                                        // The speed is reset only when it is not already 1.0,
                                        // which avoids setting unchanged parameters on every tick.
                                        if (current.getPlaybackParameters().speed != 1.0f) {
                                            current.setPlaybackParameters(new PlaybackParameters(1.0f));
                                        }
                                        engine.setBlackout(false);
                                    } else if (command instanceof SetRateCommand) {
                                        SetRateCommand setRateCommand = (SetRateCommand) command;
                                        engine.rate = setRateCommand.rate;
                                        current.setPlaybackParameters(new PlaybackParameters((float) setRateCommand.rate));
                                        engine.setBlackout(false);
                                    } else if (command instanceof SeekCommand) {
                                        // seeks and escalations are the counters that StatsSampler
                                        // writes into each soak sample.
                                        engine.seeks++;
                                        current.seekTo(engine.toSeekPosition(current, ((SeekCommand) command).toMediaPosMs));
                                        engine.setBlackout(false);
                                    } else if (command instanceof EscalateCommand) {
                                        engine.escalations++;
                                        Log.w("VideoEngine", "escalating: seeks not converging (#" + engine.escalations + ", seek_lead=" + engine.seekState.leadMs + " ms) — full re-prepare");
                                        SoakLogger soakLogger = engine.eventReporter;
                                        if (soakLogger != null) {
                                            // The escalation event is logged only when a soak
                                            // logger exists.
                                            soakLogger.log("escalation", new PanelSizeListener(1, engine, command));
                                        }
                                        // Full re-prepare: reset the position record, work out the
                                        // seek position, stop, reload the file from mediaPath when
                                        // one is set, prepare, seek and play.
                                        engine.syncState.reset();
                                        long seekPosition = engine.toSeekPosition(current, ((EscalateCommand) command).toMediaPosMs);
                                        current.stop();
                                        String path = engine.mediaPath;
                                        if (path != null) {
                                            current.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(path))));
                                        }
                                        current.prepare();
                                        current.seekTo(seekPosition);
                                        current.setPlayWhenReady(true);
                                        engine.setBlackout(false);
                                    } else {
                                        // Hold is the only type left; any other command type
                                        // throws.
                                        if (!(command instanceof Hold)) {
                                            throw new NoWhenBranchMatchedException();
                                        }
                                        current.setPlayWhenReady(false);
                                        engine.setBlackout(true);
                                    }
                                    // lastAction holds the command's simple class name, such as
                                    // SeekCommand, or ? when the class has none.
                                    String simpleName = Reflection.getOrCreateKotlinClass(command.getClass()).getSimpleName();
                                    engine.lastAction = simpleName == null ? "?" : simpleName;
                                }
                            }
                        }
                        // Reached after a PLAYING tick that was not paused, and after any ARMED
                        // tick, whether or not the start fired.
                        engine.publishState();
                        engine.scheduleReport();
                        break;
                    }
                }
                break;
            default:
                // Runs only while soaking; otherwise this mode does nothing.
                if (engine.soaking) {
                    StringBuilder sb = new StringBuilder("soak: re-preparing after error (seek_lead=");
                    sb.append(engine.seekState.leadMs);
                    sb.append(" ms, output_latency=");
                    sb.append(engine.syncState.outputLatencyMs);
                    sb.append(" ms)");
                    Log.i("VideoEngine", sb.toString());
                    SoakLogger soakLogger = engine.eventReporter;
                    if (soakLogger != null) {
                        soakLogger.log("error_reprepare", new ActionHandler(1, engine));
                    }
                    // Clears the position record and seek controller before restarting, so
                    // corrections after the error start from scratch.
                    engine.syncState.reset();
                    ControllerState seekState = engine.seekState;
                    seekState.seekCooldownTicks = 0;
                    seekState.seeking = false;
                    seekState.missedLandings = 0;
                    ExoPlayer player = engine.player;
                    if (player != null) {
                        // prepare is called without setting a media item, so the player reloads
                        // the item it already holds.
                        player.prepare();
                    }
                    ExoPlayer active = engine.player;
                    if (active != null) {
                        active.setPlayWhenReady(true);
                    }
                    engine.state = PlaybackState.PLAYING;
                    break;
                }
                break;
        }
    }
}
