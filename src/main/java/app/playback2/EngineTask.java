package app.playback2;

import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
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
 * Dispatches on mode: 0 writes one soak sample and reposts itself every 30 s while soaking, 1 runs
 * one sync control tick, and any other value re-prepares after a player error while soaking.
 */
public final class EngineTask implements Runnable {
    public final int mode;
    public final VideoEngine engine;

    public EngineTask(VideoEngine engine, int i) {
        this.mode = i;
        this.engine = engine;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                VideoEngine videoEngine = this.engine;
                // Sampling needs both soaking and a logger; when either is missing nothing is
                // reposted and the chain ends.
                if (videoEngine.soaking) {
                    SoakLogger soakLogger = videoEngine.eventReporter;
                    if (soakLogger != null) {
                        ExoPlayer player = videoEngine.player;
                        DecoderCounters frameStats;
                        if (player != null) {
                            frameStats = player.getVideoDecoderCounters();
                        } else {
                            frameStats = null;
                        }
                        StatsSampler statsSampler = new StatsSampler(videoEngine, player, frameStats);
                        Context context = videoEngine.context;
                        Object result;
                        // Any failure while building or writing the sample is captured in result
                        // and only logged, so one bad sample does not stop the 30 s chain.
                        try {
                            JSONObject jSONObject = new JSONObject();
                            jSONObject.put("wall", System.currentTimeMillis());
                            jSONObject.put("elapsed_ms", SystemClock.elapsedRealtime());
                            statsSampler.invoke(jSONObject);
                            Object systemService = context.getSystemService("power");
                            PowerManager powerManager = systemService instanceof PowerManager ? (PowerManager) systemService : null;
                            // Wrapped on its own so a failure here drops only this field; -1 is
                            // written when no PowerManager is available.
                            try {
                                jSONObject.put("thermal_status", powerManager != null ? powerManager.getCurrentThermalStatus() : -1);
                            } catch (Throwable th) {
                                ResultKt.createFailure(th);
                            }
                            JSONObject readTemperatures = ThermalSensors.readTemperatures();
                            if (readTemperatures != null) {
                                jSONObject.put("thermal_zones", readTemperatures);
                            }
                            Runtime runtime = Runtime.getRuntime();
                            // Whole MiB by integer division, e.g. 150 000 000 bytes in use gives
                            // 143.
                            jSONObject.put("heap_used_mb", (runtime.totalMemory() - runtime.freeMemory()) / 1048576);
                            FileWriter fileWriter = soakLogger.writer;
                            fileWriter.append((CharSequence) jSONObject.toString()).append('\n');
                            // Flushed per line so each sample reaches the file as it is taken.
                            fileWriter.flush();
                            result = Unit.INSTANCE;
                        } catch (Throwable th2) {
                            result = ResultKt.createFailure(th2);
                        }
                        Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
                        if (failure != null) {
                            Log.w("SoakLogger", "sample failed", failure);
                        }
                        // Rechecked after writing so that clearing soaking while a sample runs
                        // ends the chain.
                        if (videoEngine.soaking) {
                            videoEngine.handler.postDelayed(new EngineTask(videoEngine, 0), 30000L);
                        }
                    }
                    break;
                }
                break;
            case 1:
                VideoEngine videoEngine2 = this.engine;
                // Cleared on entry, since this is the tick that was scheduled.
                videoEngine2.reportScheduled = false;
                if (videoEngine2.state != PlaybackState.IDLE) {
                    ExoPlayer player2 = videoEngine2.player;
                    if (player2 != null) {
                        PositionSampler positionSampler = videoEngine2.targetSampler;
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        PlaybackState playbackState = videoEngine2.state;
                        PlaybackState playbackState2 = PlaybackState.ARMED;
                        Double d = null;
                        // In ARMED, startAtElapsedMs holds the elapsedRealtime instant the start is
                        // due. The start fires on the first tick at or after it; lateness over 100
                        // ms is skipped by seeking that far into the media, e.g. firing 250 ms
                        // late seeks to 250 ms.
                        if (playbackState == playbackState2) {
                            if (positionSampler != null) {
                                long j = videoEngine2.startAtElapsedMs;
                                if (elapsedRealtime >= j) {
                                    long j2 = elapsedRealtime - j;
                                    if (j2 < 0) {
                                        j2 = 0;
                                    }
                                    if (j2 > 100.0d) {
                                        player2.seekTo(j2);
                                    }
                                    player2.setPlayWhenReady(true);
                                    videoEngine2.state = PlaybackState.PLAYING;
                                    videoEngine2.setBlackout(false);
                                    ControllerState controllerState = videoEngine2.seekState;
                                    // Seek controller cleared so the first PLAYING tick starts
                                    // with no cooldown and no lead history.
                                    controllerState.seekCooldownTicks = 0;
                                    controllerState.seeking = false;
                                    controllerState.missedLandings = 0;
                                    Log.i("VideoEngine", "scheduled start fired (offset " + j2 + " ms)");
                                }
                            }
                        } else if (playbackState == PlaybackState.PLAYING && positionSampler != null) {
                            PositionState positionState = videoEngine2.syncState;
                            long nanoTime = System.nanoTime();
                            double d2 = videoEngine2.rate;
                            // Predicted media position from the last observed position, advanced at the current rate
                            synchronized (positionState) {
                                // NaN position means nothing has been observed yet; d stays null
                                // and no correction command is issued this tick.
                                if (!Double.isNaN(positionState.position)) {
                                    // nanoTime minus updatedAtNs, divided by 1e6, gives
                                    // milliseconds.
                                    double d3 = (nanoTime - positionState.updatedAtNs) / 1000000.0d;
                                    double d4 = positionState.position;
                                    // e.g. 40 ms since the update, output latency 20, rate 1.01 and
                                    // last position 5000 give 5020.2 ms.
                                    d = Double.valueOf((d3 - positionState.outputLatencyMs) * d2 + d4);
                                }
                            }
                            // Null means there is no renderable target at this instant.
                            Double positionAt = positionSampler.positionAt(elapsedRealtime);
                            if (videoEngine2.outputHeld) {
                                if (positionAt == null) {
                                    // Holding is imposed only once the surface has been shown at
                                    // least once.
                                    if (videoEngine2.surfaceShown) {
                                        videoEngine2.setBlackout(true);
                                    }
                                } else {
                                    // The first target ever seen shows the video surface; surfaceShown
                                    // then stays true.
                                    if (!videoEngine2.surfaceShown) {
                                        videoEngine2.surfaceShown = true;
                                        SignageDisplay signageDisplay = videoEngine2.display;
                                        if (signageDisplay != null) {
                                            signageDisplay.showVideoSurface(true);
                                        }
                                        Log.i("VideoEngine", "first core target — show surface takes the panel");
                                    }
                                    videoEngine2.setBlackout(false);
                                }
                                PlaybackSample playbackSample = videoEngine2.coreTarget.latest;
                                // Wrapping is armed only while a sample no older than 1500 ms
                                // reports a loop iteration that is not the final one, so a stale
                                // sample disarms it.
                                boolean z = playbackSample != null && elapsedRealtime - playbackSample.atElapsedMs <= 1500 && playbackSample.loopIteration != null && !playbackSample.loopFinalIteration;
                                // The player is told only when the decision changes.
                                if (z != videoEngine2.looping) {
                                    videoEngine2.looping = z;
                                    player2.setRepeatMode(z ? 1 : 0);
                                    String str = "device-local loop ended — letting the media run out";
                                    if (z) {
                                        PlaybackSample playbackSample2 = videoEngine2.coreTarget.latest;
                                        str = "device-local loop armed (iteration " + (playbackSample2 != null ? playbackSample2.loopIteration : null) + ") — wrapping in the decoder, not seeking";
                                    } else {
                                        PlaybackSample playbackSample3 = videoEngine2.coreTarget.latest;
                                        if (playbackSample3 != null ? playbackSample3.loopFinalIteration : false) {
                                            PlaybackSample playbackSample4 = videoEngine2.coreTarget.latest;
                                            str = "final playthrough (iteration " + (playbackSample4 != null ? playbackSample4.loopIteration : null) + ") — wrap disarmed ahead of the boundary; the media runs out";
                                        }
                                    }
                                    Log.i("VideoEngine", str);
                                }
                                // A resting output imposed by the engine is lifted as soon as a
                                // target is renderable; one set through OutputTask has
                                // outputImposed cleared and is left in place.
                                if (videoEngine2.outputImposed && positionAt != null) {
                                    Log.i("VideoEngine", "renderable target — lifting the self-imposed resting output");
                                    videoEngine2.outputImposed = false;
                                    videoEngine2.restingOutput = null;
                                    SignageDisplay signageDisplay2 = videoEngine2.display;
                                    if (signageDisplay2 != null) {
                                        signageDisplay2.showOutput(null, false);
                                    }
                                }
                                PlaybackSample playbackSample5 = videoEngine2.coreTarget.latest;
                                // Pausing likewise needs a target and a sample no older than 1500
                                // ms.
                                boolean z2 = positionAt != null && playbackSample5 != null && elapsedRealtime - playbackSample5.atElapsedMs <= 1500 && playbackSample5.paused;
                                if (z2 != videoEngine2.targetPaused) {
                                    videoEngine2.targetPaused = z2;
                                    // Both transitions reset the estimate and the seek controller,
                                    // so drift built up before a pause cannot trigger a seek after
                                    // it.
                                    videoEngine2.syncState.reset();
                                    ControllerState controllerState2 = videoEngine2.seekState;
                                    controllerState2.seekCooldownTicks = 0;
                                    controllerState2.seeking = false;
                                    controllerState2.missedLandings = 0;
                                    if (z2) {
                                        player2.setPlayWhenReady(false);
                                        long clampSeekPosition = videoEngine2.toSeekPosition(player2, positionAt);
                                        // Seeks only when more than 50 ms away from the frame to
                                        // hold.
                                        if (Math.abs(player2.getCurrentPosition() - clampSeekPosition) > 50) {
                                            player2.seekTo(clampSeekPosition);
                                        }
                                        Log.i("VideoEngine", "core target paused — holding the frame at " + clampSeekPosition + " ms");
                                    } else {
                                        player2.setPlayWhenReady(true);
                                        Log.i("VideoEngine", "core target resumed — rejoining the timeline");
                                    }
                                }
                                // While paused the controller is skipped; error is published as
                                // NaN and the next tick is still scheduled.
                                if (videoEngine2.targetPaused) {
                                    videoEngine2.errorMs = Double.NaN;
                                    videoEngine2.publishState();
                                    videoEngine2.scheduleReport();
                                    break;
                                }
                            }
                            if (d != null) {
                                Double target;
                                if (positionAt != null) {
                                    double doubleValue = positionAt.doubleValue();
                                    // Move the target to the loop iteration nearest the predicted position
                                    LoopPositionSampler loopPositionSampler = positionSampler instanceof LoopPositionSampler ? (LoopPositionSampler) positionSampler : null;
                                    if (loopPositionSampler != null) {
                                        if (loopPositionSampler.loop) {
                                            double d5 = loopPositionSampler.durationMs;
                                            // Shifts by whole loops, e.g. duration 10 000, target
                                            // 1 000 and prediction 29 500 give round(2.85) = 3, so
                                            // the target becomes 31 000.
                                            doubleValue += Math.round((d.doubleValue() - doubleValue) / d5) * d5;
                                        }
                                    } else {
                                        long duration = player2.getDuration();
                                        // Without a loop sampler, wrapping applies only while
                                        // device-local looping is armed and the duration is known
                                        // (above 0).
                                        if (videoEngine2.looping && duration > 0) {
                                            double d6 = duration;
                                            doubleValue += Math.round((d.doubleValue() - doubleValue) / d6) * d6;
                                        }
                                    }
                                    target = Double.valueOf(doubleValue);
                                } else {
                                    target = null;
                                }
                                ControllerState controllerState3 = videoEngine2.seekState;
                                double predicted = d.doubleValue();
                                // Small drift: nudge the rate; large drift: seek ahead by the learned lead;
                                // repeated failed seeks: full re-prepare
                                Object command;
                                if (target != null) {
                                    double targetMs = target.doubleValue();
                                    int cooldown = controllerState3.seekCooldownTicks;
                                    // seekCooldownTicks counts down the ticks after a seek: a seek
                                    // sets it to 8, and no new seek is issued until it is back to 0.
                                    if (cooldown > 0) {
                                        cooldown--;
                                        controllerState3.seekCooldownTicks = cooldown;
                                    }
                                    double error = predicted - targetMs;
                                    double absError = Math.abs(error);
                                    // First tick after a seek: the lead moves against 70% of the
                                    // landing error, e.g. lead 200 and error +50 give 165, within
                                    // the bounds 0 and 1000. missedLandings counts landings still
                                    // 100 ms or more off.
                                    if (controllerState3.seeking) {
                                        controllerState3.seeking = false;
                                        controllerState3.leadMs = RangesKt.coerceIn(controllerState3.leadMs - 0.7d * error, 0.0d, 1000.0d);
                                        controllerState3.missedLandings = absError >= 100.0d ? controllerState3.missedLandings + 1 : 0;
                                    }
                                    // Under 15 ms restores normal rate; 100 ms or more with the
                                    // cooldown spent seeks; anything between, or a large error
                                    // during cooldown, trims the rate.
                                    if (absError < 15.0d) {
                                        command = NormalRate.INSTANCE;
                                    } else if (absError >= 100.0d && controllerState3.seekCooldownTicks == 0) {
                                        controllerState3.seekCooldownTicks = 8;
                                        controllerState3.seeking = true;
                                        // After four non-converging landings the seek is escalated
                                        // to a full re-prepare and the count starts again.
                                        if (controllerState3.missedLandings >= 4) {
                                            controllerState3.missedLandings = 0;
                                            command = new EscalateCommand(targetMs + controllerState3.leadMs);
                                        } else {
                                            command = new SeekCommand(targetMs + controllerState3.leadMs);
                                        }
                                    } else {
                                        // e.g. error +40 ms gives 0.99, slowing playback toward
                                        // the target; the bounds passed are 0.98 and 1.02.
                                        command = new SetRateCommand(RangesKt.coerceIn(1.0d - error / 4000.0d, 0.98d, 1.02d));
                                    }
                                } else {
                                    // No target: controller cleared and output held.
                                    controllerState3.seekCooldownTicks = 0;
                                    controllerState3.seeking = false;
                                    command = Hold.INSTANCE;
                                }
                                // NaN when there is no target; StatsSampler writes it as JSON
                                // null.
                                videoEngine2.errorMs = target != null ? d.doubleValue() - target.doubleValue() : Double.NaN;
                                ExoPlayer player3 = videoEngine2.player;
                                if (player3 != null) {
                                    // Every command except Hold resumes playback if it is paused.
                                    if (!(command instanceof Hold) && !player3.getPlayWhenReady()) {
                                        player3.setPlayWhenReady(true);
                                    }
                                    if (command instanceof NormalRate) {
                                        videoEngine2.rate = 1.0d;
                                        // The speed is set only when it is not already 1.0.
                                        if (player3.getPlaybackParameters().speed != 1.0f) {
                                            player3.setPlaybackParameters(new PlaybackParameters(1.0f));
                                        }
                                        videoEngine2.setBlackout(false);
                                    } else if (command instanceof SetRateCommand) {
                                        SetRateCommand setRateCommand = (SetRateCommand) command;
                                        videoEngine2.rate = setRateCommand.rate;
                                        Object playbackParameters = PlaybackParameters.DEFAULT;
                                        player3.setPlaybackParameters(new PlaybackParameters((float) setRateCommand.rate));
                                        videoEngine2.setBlackout(false);
                                    } else if (command instanceof SeekCommand) {
                                        videoEngine2.seeks++;
                                        player3.seekTo(videoEngine2.toSeekPosition(player3, ((SeekCommand) command).toMediaPosMs));
                                        videoEngine2.setBlackout(false);
                                    } else if (command instanceof EscalateCommand) {
                                        videoEngine2.escalations++;
                                        Log.w("VideoEngine", "escalating: seeks not converging (#" + videoEngine2.escalations + ", seek_lead=" + videoEngine2.seekState.leadMs + " ms) — full re-prepare");
                                        SoakLogger soakLogger2 = videoEngine2.eventReporter;
                                        if (soakLogger2 != null) {
                                            soakLogger2.log("escalation", new PanelSizeListener(1, videoEngine2, command));
                                        }
                                        // The seek target is clamped before the media is reloaded
                                        // from mediaPath; playback is then resumed at it.
                                        videoEngine2.syncState.reset();
                                        long clampSeekPosition2 = videoEngine2.toSeekPosition(player3, ((EscalateCommand) command).toMediaPosMs);
                                        player3.stop();
                                        String str2 = videoEngine2.mediaPath;
                                        if (str2 != null) {
                                            player3.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(str2))));
                                        }
                                        player3.prepare();
                                        player3.seekTo(clampSeekPosition2);
                                        player3.setPlayWhenReady(true);
                                        videoEngine2.setBlackout(false);
                                    } else {
                                        if (!(command instanceof Hold)) {
                                            // Only the five command types are handled; anything
                                            // else throws.
                                            throw new NoWhenBranchMatchedException();
                                        }
                                        player3.setPlayWhenReady(false);
                                        videoEngine2.setBlackout(true);
                                    }
                                    // lastAction holds the command's class simple name, or "?"
                                    // when there is none.
                                    String simpleName = Reflection.getOrCreateKotlinClass(command.getClass()).getSimpleName();
                                    videoEngine2.lastAction = simpleName == null ? "?" : simpleName;
                                }
                            }
                        }
                        videoEngine2.publishState();
                        videoEngine2.scheduleReport();
                        break;
                    }
                }
                break;
            default:
                VideoEngine videoEngine3 = this.engine;
                // Error recovery runs only while soaking: estimate and controller are reset, the
                // player restarted and the state forced to PLAYING.
                if (videoEngine3.soaking) {
                    StringBuilder sb = new StringBuilder("soak: re-preparing after error (seek_lead=");
                    sb.append(videoEngine3.seekState.leadMs);
                    sb.append(" ms, output_latency=");
                    PositionState positionState2 = videoEngine3.syncState;
                    sb.append(positionState2.outputLatencyMs);
                    sb.append(" ms)");
                    Log.i("VideoEngine", sb.toString());
                    SoakLogger soakLogger3 = videoEngine3.eventReporter;
                    if (soakLogger3 != null) {
                        soakLogger3.log("error_reprepare", new ActionHandler(1, videoEngine3));
                    }
                    videoEngine3.syncState.reset();
                    ControllerState controllerState4 = videoEngine3.seekState;
                    controllerState4.seekCooldownTicks = 0;
                    controllerState4.seeking = false;
                    controllerState4.missedLandings = 0;
                    ExoPlayer player4 = videoEngine3.player;
                    if (player4 != null) {
                        player4.prepare();
                    }
                    ExoPlayer player5 = videoEngine3.player;
                    if (player5 != null) {
                        player5.setPlayWhenReady(true);
                    }
                    videoEngine3.state = PlaybackState.PLAYING;
                    break;
                }
                break;
        }
    }
}
