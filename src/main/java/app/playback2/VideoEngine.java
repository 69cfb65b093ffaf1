package app.playback2;

import A.k0_2;

import G0.W_2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Pair;
import android.view.Surface;

import app.kiosk.BlackoutViewTask;
import app.playback.DisplayBridge;

import io.ralvaren.signage.MainActivity;

import java.util.ArrayList;

import m.L_2;
import m.M_2;

import org.json.JSONObject;

import t.X_2;
import t.a0_2;
import t.b0_2;
import t.d0;

/**
 * Drives video playback on its own handler thread and publishes a JSON snapshot of its
 * state in {@link #stateJson}.
 */
public final class VideoEngine {
    public String decoderName;
    public SoakLogger eventReporter;
    public long lastReportedMs;
    public ScreenOutput pendingOutput;
    public ScreenOutput restingOutput;
    public boolean outputImposed;
    public long resumePosMs;
    public boolean reportScheduled;
    public t.A_2 player;
    public Surface surface;
    public PositionSampler watchdog;
    public boolean outputHeld;
    public boolean prepared;
    public boolean looping;
    public boolean primed;
    public boolean soaking;
    public String mediaPath;
    public boolean blackout;
    public volatile DisplayBridge display;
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
    public final LoopState loopState;
    public final ControllerState seekState;
    public final PositionState syncState;
    public PlaybackState state;
    public double errorMs;
    public double rate;
    public String lastAction;
    /**
     * Volatile so readers on other threads see the latest snapshot. It is replaced whole, never
     * edited in place.
     */
    public volatile String stateJson;
    public final FramePositionListener eventListener;
    public final DecoderListener decoderListener;
    public final VideoPlayerListener videoListener;

    public VideoEngine(Context context) {
        this.context = context;
        // The thread must be started before getLooper, or the handler would get a null looper.
        HandlerThread thread = new HandlerThread("pm-video-engine");
        thread.start();
        this.handlerThread = thread;
        this.handler = new Handler(thread.getLooper());
        this.loopState = new LoopState();
        this.seekState = new ControllerState();
        PositionState positionState = new PositionState();
        // NaN marks an unknown value. errorMs is published as JSON null while it is NaN.
        positionState.position = Double.NaN;
        this.syncState = positionState;
        this.state = PlaybackState.IDLE;
        this.errorMs = Double.NaN;
        this.rate = 1.0;
        this.lastAction = "none";
        this.stateJson = "{\"state\":\"IDLE\"}";
        this.eventListener = new FramePositionListener(this);
        this.decoderListener = new DecoderListener(this);
        this.videoListener = new VideoPlayerListener(this);
    }

    // Wraps the position around the duration while looping or soaking; clamps it into the media otherwise.
    public final long toSeekPosition(t.o_2 target, double positionMs) {
        long requested = (long) positionMs;
        long durationMs = ((t.A_2) target).m();
        if (durationMs <= 0L) {
            if (requested >= 0L) {
                return requested;
            }
        } else {
            if (soaking || looping) {
                return (requested % durationMs + durationMs) % durationMs;
            }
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

    /**
     * The player is built lazily once and reused. It runs on the engine looper, so its callbacks
     * arrive on the handler thread.
     */
    public final t.o_2 getOrCreatePlayer() {
        t.A_2 current = player;
        if (current == null) {
            t.m_2 builder = new t.m_2(this.context);
            Looper looper = handlerThread.getLooper();
            p.l_2.g(!builder.p_3);
            looper.getClass();
            builder.g = looper;
            p.l_2.g(!builder.p_3);
            builder.p_3 = true;
            int sdkInt = p.x_2.a_3;
            t.A_2 created = new t.A_2(builder);
            d0 seekParameters = d0.c;
            created.F();
            if (seekParameters == null) {
                seekParameters = d0.d;
            }
            // Seek parameters are sent to the player only when they differ from the current ones.
            if (!created.F.equals(seekParameters)) {
                created.F = seekParameters;
                created.k.p_3.a(5, seekParameters).b();
            }
            Surface surface = this.surface;
            created.F();
            created.z(surface);
            int surfaceSize;
            if (surface == null) {
                surfaceSize = 0;
            } else {
                surfaceSize = -1;
            }
            // The surface size passed is 0 without a surface and -1 with one.
            created.s(surfaceSize, surfaceSize);
            created.F();
            a0_2 message = created.d(created.w);
            p.l_2.g(!message.g);
            message.d = 7;
            p.l_2.g(!message.g);
            message.e = eventListener;
            message.c();
            DecoderListener decoders = decoderListener;
            decoders.getClass();
            u.f_2 analytics = created.r;
            analytics.getClass();
            analytics.f.a(decoders);
            VideoPlayerListener listener = videoListener;
            listener.getClass();
            created.l.a(listener);
            player = created;
            return created;
        }
        return current;
    }

    /**
     * The task's return value is discarded.
     */
    public final void runOnEngine(o1.a_2 task) {
        handler.post(() -> task.d());
    }

    /**
     * Reads the player, so it must run on the engine thread. Null fields are written as JSON null
     * so every key is always present, and position and duration are -1 with no player.
     */
    public final void publishState() {
        try {
            t.A_2 current = player;
            JSONObject object = new JSONObject();
            object.put("state", state.name());
            object.put("soaking", soaking);
            Object path = this.mediaPath;
            object.put("path", path == null ? JSONObject.NULL : path);
            object.put("pos_ms", current != null ? current.i() : -1L);
            object.put("dur_ms", current != null ? current.m() : -1L);
            object.put("err_ms", Double.isNaN(errorMs) ? JSONObject.NULL : Double.valueOf(errorMs));
            object.put("rate", rate);
            object.put("last_action", lastAction);
            object.put("seeks", seeks);
            object.put("escalations", escalations);
            object.put("seek_lead_ms", seekState.seekLeadMs);
            object.put("loops", loopCount);
            object.put("looping", looping);
            LoopCycle cycle = loopState.current;
            Object iteration;
            if (cycle != null) {
                iteration = cycle.iteration;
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
            // Rethrows unwrapped, so JSON errors escape as the original exception.
            throw rethrow(thrown);
        }
    }

    /**
     * Coalesces requests: while reportScheduled is set, further calls do nothing, and at most one
     * report is posted 250 ms later.
     */
    public final void scheduleReport() {
        if (reportScheduled) {
            return;
        }
        reportScheduled = true;
        handler.postDelayed(new EngineTask(this, 1), 250L);
    }

    /**
     * Acts only on a change, and the view work is posted to the UI thread.
     */
    public final void setBlackout(boolean blackout) {
        if (this.blackout != blackout) {
            this.blackout = blackout;
            DisplayBridge bridge = display;
            if (bridge != null) {
                Activity activity = (MainActivity) bridge.activity;
                activity.runOnUiThread(new BlackoutViewTask(activity, blackout, 1));
            }
        }
    }

    /**
     * Ends the session but keeps the player instance. Counters, lastError and decoderName survive
     * the reset. State always ends as IDLE.
     */
    public final void resetPlayback() {
        soaking = false;
        outputHeld = false;
        this.prepared = false;
        looping = false;
        primed = false;
        loopState.current = null;
        SoakLogger reporter = eventReporter;
        if (reporter != null) {
            try {
                reporter.output.close();
            } catch (Throwable e) {
                // A failed close is handed off, and the reporter is dropped regardless.
                a.a_2.q(e);
            }
        }
        eventReporter = null;
        watchdog = null;
        this.mediaPath = null;
        state = PlaybackState.IDLE;
        ControllerState seek = seekState;
        seek.seekCount = 0;
        seek.seeking = false;
        seek.ticksSinceSeek = 0;
        syncState.reset();
        t.A_2 current = player;
        if (current != null) {
            current.F();
            current.x.c(1, current.n());
            current.A(null);
            W_2 empty = W_2.l;
            long positionUs = current.W.s;
            new o.c_2(empty);
        }
        t.A_2 active = player;
        if (active != null) {
            active.F();
            ArrayList holders = active.o_3;
            int size = holders.size();
            // count equals size here, so every holder is removed.
            int count = Math.min(Integer.MAX_VALUE, size);
            if (size > 0 && count != 0) {
                X_2 info = active.W;
                int index = active.l(info);
                long positionMs = active.e(info);
                int holderCount = holders.size();
                active.C++;
                active.u(count);
                ArrayList remaining = active.o_3;
                k0_2 shuffleOrder = active.G;
                b0_2 timeline = new b0_2(remaining, shuffleOrder);
                M_2 oldTimeline = info.a;
                Pair pair;
                if (!oldTimeline.p() && !timeline.p()) {
                    long requestedUs = p.x_2.A(positionMs);
                    pair = oldTimeline.i((L_2) active.a, active.n, index, requestedUs);
                    Object first = pair.first;
                    if (timeline.b(first) == -1) {
                        int repeatMode = active.B;
                        int next = t.F_2.K((L_2) active.a, active.n, repeatMode, false, first, oldTimeline, timeline);
                        if (next != -1) {
                            L_2 window = (L_2) active.a;
                            timeline.m(next, window, 0L);
                            pair = active.r(timeline, next, p.x_2.I(window.k));
                        } else {
                            pair = active.r(timeline, -1, -9223372036854775807L);
                        }
                    }
                } else {
                    int unsetIndex = -1;
                    int emptied;
                    if (!oldTimeline.p() && timeline.p()) {
                        emptied = 1;
                    } else {
                        emptied = 0;
                    }
                    pair = active.r(timeline, emptied == 0 ? index : unsetIndex, emptied != 0 ? -9223372036854775807L : positionMs);
                }
                X_2 updated = active.q(info, timeline, pair);
                int playbackState = updated.e;
                X_2 finalInfo = playbackState != 1 && playbackState != 4 && count > 0 && count == holderCount && index >= updated.a.o() ? updated.f(4) : updated;
                k0_2 order = active.G;
                p.t_2 internalHandler = active.k.p_3;
                internalHandler.getClass();
                p.s_2 pending = p.t_2.b();
                pending.a = internalHandler.a.obtainMessage(20, 0, count, order);
                pending.b();
                active.D(finalInfo, 0, !finalInfo.b.a.equals(active.W.b.a), 4, active.j(finalInfo), -1);
            }
        }
        // Runs after the player is emptied, so the screen leaves blackout only once no media
        // remains.
        setBlackout(false);
        DisplayBridge bridge = display;
        if (bridge != null) {
            bridge.setVideoActive(false);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
