/*
 * Owns one ExoPlayer on a dedicated handler thread, along with the session state around it: media
 * path, looping and soaking flags, held screen output, and the seek and sync controllers. Listener
 * objects built in the constructor write counters and errors back into the engine's public fields.
 * publishState serialises those fields into a volatile JSON string that other threads can read
 * without touching the player. postTask queues work onto the engine thread, and resetPlayback
 * returns a session to IDLE while keeping the player for reuse.
 */
package app.playback2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.SeekParameters;

import app.display.SignageDisplay;
import app.kiosk.BlackoutViewTask;

import io.ralvaren.signage.MainActivity;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

/**
 * Drives video playback on its own handler thread and publishes a JSON snapshot of its
 * state in {@link #stateJson}.
 */
public final class VideoEngine {
    public String decoderName;
    public SoakLogger eventReporter;
    public long soakStartMs;
    public ScreenOutput pendingOutput;
    /**
     * When output is held and this is non-null, it is shown at the end of playback instead of
     * black.
     */
    public ScreenOutput restingOutput;
    public boolean outputImposed;
    /**
     * Loop start in elapsedRealtime milliseconds, used when the sampler is built in the ARMED
     * state.
     */
    public long startAtElapsedMs;
    public boolean reportScheduled;
    public ExoPlayer player;
    public Surface surface;
    public PositionSampler targetSampler;
    /**
     * While true, readiness builds no sampler, and the end of playback keeps the session instead
     * of resetting it.
     */
    public boolean outputHeld;
    public boolean surfaceShown;
    public boolean looping;
    public boolean targetPaused;
    public boolean soaking;
    public String mediaPath;
    public boolean blackout;
    /**
     * Volatile because it may be assigned from another thread; each use reads it once into a
     * local.
     */
    public volatile SignageDisplay display;
    public long droppedFrames;
    public long loopCount;
    public long seeks;
    public long escalations;
    public long playerErrors;
    public String lastError;
    public final Context context;
    public final HandlerThread handlerThread;
    // Every player call and state mutation runs on this handler's looper.
    public final Handler handler;
    public final PositionExtrapolator coreTarget;
    public final ControllerState seekState;
    public final PositionState syncState;
    public PlaybackState state;
    /**
     * NaN means there is no error measurement; publishState writes it as JSON null.
     */
    public double errorMs;
    public double rate;
    public String lastAction;
    /**
     * Volatile so readers on other threads see the latest complete snapshot string.
     */
    public volatile String stateJson;
    public final FramePositionListener eventListener;
    public final DecoderListener decoderListener;
    public final VideoPlayerListener videoListener;

    public VideoEngine(Context context) {
        this.context = context;
        HandlerThread thread = new HandlerThread("pm-video-engine");
        thread.start();
        this.handlerThread = thread;
        // getLooper returns null for a thread that is not alive, so the thread is started first.
        this.handler = new Handler(thread.getLooper());
        this.coreTarget = new PositionExtrapolator();
        this.seekState = new ControllerState();
        PositionState positionState = new PositionState();
        positionState.position = Double.NaN;
        this.syncState = positionState;
        this.state = PlaybackState.IDLE;
        this.errorMs = Double.NaN;
        this.rate = 1.0;
        this.lastAction = "none";
        this.stateJson = "{\"state\":\"IDLE\"}";
        // Built once and attached to any player this engine creates.
        this.eventListener = new FramePositionListener(this);
        this.decoderListener = new DecoderListener(this);
        this.videoListener = new VideoPlayerListener(this);
    }

    // Wraps the position around the duration while looping or soaking; clamps it into the media otherwise.
    public final long toSeekPosition(Player player, double positionMs) {
        // The cast truncates toward zero, so 1234.9 becomes 1234.
        long requested = (long) positionMs;
        long durationMs = player.getDuration();
        // An unknown duration (ExoPlayer reports C.TIME_UNSET, which is negative) gives no upper
        // bound. A non-negative request passes through, and a negative one falls to 0.
        if (durationMs <= 0L) {
            if (requested >= 0L) {
                return requested;
            }
        } else {
            if (soaking || looping) {
                // Floor modulo keeps the result in 0..duration-1 even for negative input. With a
                // duration of 10000, -2500 gives 7500 and 23000 gives 3000.
                return (requested % durationMs + durationMs) % durationMs;
            }
            // Clamps into the clip: with 10000 ms, 12000 becomes 9999 and -50 becomes 0.
            long lastMs = durationMs - 1L;
            if (0L > lastMs) {
                throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + lastMs
                        + " is less than minimum 0.");
            }
            if (requested >= 0L) {
                if (requested > lastMs) {
                    return lastMs;
                }
                return requested;
            }
        }
        return 0L;
    }

    public final ExoPlayer getOrCreatePlayer() {
        ExoPlayer current = player;
        if (current == null) {
            Looper looper = handlerThread.getLooper();
            // Building on the engine looper makes that thread the player's application thread, so
            // callbacks arrive there and calls must come from there.
            ExoPlayer created = new ExoPlayer.Builder(this.context).setLooper(looper).build();
            // EXACT seeks land on the requested position rather than on a nearby sync point.
            created.setSeekParameters(SeekParameters.EXACT);
            created.setVideoSurface(surface);
            created.setVideoFrameMetadataListener(eventListener);
            created.addAnalyticsListener(decoderListener);
            created.addListener(videoListener);
            player = created;
            return created;
        }
        return current;
    }

    public final void postTask(Function0<?> task) {
        // The task runs after earlier queued work, and its return value is discarded.
        handler.post(() -> task.invoke());
    }

    public final void publishState() {
        try {
            ExoPlayer current = player;
            JSONObject object = new JSONObject();
            object.put("state", state.name());
            object.put("soaking", soaking);
            Object path = this.mediaPath;
            object.put("path", path == null ? JSONObject.NULL : path);
            // A value of -1 stands for "no player" in both position and duration.
            object.put("pos_ms", current != null ? current.getCurrentPosition() : -1L);
            object.put("dur_ms", current != null ? current.getDuration() : -1L);
            // org.json rejects NaN, so the unknown error is written as null.
            object.put("err_ms", Double.isNaN(errorMs) ? JSONObject.NULL : Double.valueOf(errorMs));
            object.put("rate", rate);
            object.put("last_action", lastAction);
            object.put("seeks", seeks);
            object.put("escalations", escalations);
            object.put("seek_lead_ms", seekState.leadMs);
            object.put("loops", loopCount);
            object.put("looping", looping);
            // loop_iteration comes from the latest extrapolator sample and is null when there is
            // none, as after resetPlayback.
            PlaybackSample cycle = coreTarget.latest;
            Object iteration;
            if (cycle != null) {
                iteration = cycle.loopIteration;
            } else {
                iteration = null;
            }
            object.put("loop_iteration", iteration == null ? JSONObject.NULL : iteration);
            object.put("dropped", droppedFrames);
            object.put("player_errors", playerErrors);
            Object error = this.lastError;
            object.put("last_error", error == null ? JSONObject.NULL : error);
            Object decoder = decoderName;
            object.put("decoder", decoder == null ? JSONObject.NULL : decoder);
            stateJson = object.toString();
        } catch (Throwable thrown) {
            // JSONException is checked; rethrow passes it on unchanged, without wrapping or
            // declaring it.
            throw rethrow(thrown);
        }
    }

    public final void scheduleReport() {
        // While reportScheduled is true, calls post nothing, so at most one report is queued for
        // each time the flag is set.
        if (reportScheduled) {
            return;
        }
        reportScheduled = true;
        handler.postDelayed(new EngineTask(this, 1), 250L);
    }

    public final void setBlackout(boolean blackout) {
        // Only a change is forwarded, so repeated calls with the same value do no UI work.
        if (this.blackout != blackout) {
            this.blackout = blackout;
            SignageDisplay bridge = display;
            if (bridge != null) {
                Activity activity = (MainActivity) bridge.activity;
                // View updates must run on the UI thread, so the change is posted there.
                activity.runOnUiThread(new BlackoutViewTask(activity, blackout, 1));
            }
        }
    }

    public final void resetPlayback() {
        soaking = false;
        outputHeld = false;
        this.surfaceShown = false;
        looping = false;
        targetPaused = false;
        coreTarget.latest = null;
        SoakLogger reporter = eventReporter;
        if (reporter != null) {
            // A failure to close is caught and its result discarded, so the reset carries on.
            try {
                reporter.writer.close();
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }
        eventReporter = null;
        targetSampler = null;
        this.mediaPath = null;
        state = PlaybackState.IDLE;
        ControllerState seek = seekState;
        // This is the same seek reset that VideoPlayerListener applies on an automatic loop
        // transition.
        seek.seekCooldownTicks = 0;
        seek.seeking = false;
        seek.missedLandings = 0;
        syncState.reset();
        ExoPlayer current = player;
        if (current != null) {
            // The player is stopped and emptied but not released, so getOrCreatePlayer keeps
            // returning it.
            current.stop();
        }
        ExoPlayer active = player;
        if (active != null) {
            active.clearMediaItems();
        }
        setBlackout(false);
        SignageDisplay bridge = display;
        if (bridge != null) {
            bridge.showVideoSurface(false);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original throwable is thrown as it is.
        // The return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
