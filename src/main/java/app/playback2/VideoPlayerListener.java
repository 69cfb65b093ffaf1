/*
 * Reacts to player events, which arrive on the engine thread, by updating the shared VideoEngine.
 * It resizes the view for new video dimensions, records errors and recovers from them, counts
 * loops on automatic transitions, builds the loop sampler once playback is ready, and decides what
 * the screen shows when playback ends. Soaking changes how errors and the end are handled: an
 * error schedules a delayed task instead of a reset, and the end is ignored.
 */
package app.playback2;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;

import app.display.SignageDisplay;
import app.kiosk.PanelSizeListener;
import app.kiosk.ResizeViewTask;

import io.ralvaren.signage.MainActivity;

public final class VideoPlayerListener implements Player.Listener {
    public final VideoEngine engine;

    public VideoPlayerListener(VideoEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        int width = videoSize.width;
        // Zero dimensions, as reported while the size is unknown, are ignored.
        if (width > 0) {
            int height = videoSize.height;
            if (height > 0) {
                Log.i("VideoEngine", "video size: " + width + "x" + height);
                SignageDisplay display = this.engine.display;
                if (display != null) {
                    width = videoSize.width;
                    height = videoSize.height;
                    Activity activity = (MainActivity) display.activity;
                    // Resizing a view must happen on the UI thread, so the task is posted to the
                    // activity.
                    activity.runOnUiThread(new ResizeViewTask(activity, width, height, 0));
                }
            }
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        engine.playerErrors += 1L;
        String codeName = error.getErrorCodeName();
        String message = error.getMessage();
        if (message == null) {
            message = "?";
        }
        Throwable cause = error.getCause();
        String causeText;
        if (cause == null) {
            causeText = "";
        } else {
            causeText = " cause=" + cause;
        }
        // The text has the form CODE: message, with " cause=..." appended when there is a cause; a
        // null message becomes "?".
        engine.lastError = codeName + ": " + message + causeText;
        Log.e("VideoEngine", "player error (#" + engine.playerErrors + ")", error);
        SoakLogger soakLogger = engine.eventReporter;
        if (soakLogger != null) {
            soakLogger.log("player_error", new PanelSizeListener(2, error, engine));
        }
        // While soaking, the session is kept: the state becomes ERROR and a task is queued 2 s
        // later on the engine thread.
        if (engine.soaking) {
            engine.state = PlaybackState.ERROR;
            engine.handler.postDelayed(new EngineTask(engine, 2), 2000L);
            return;
        }
        // Order matters here: resetPlayback sets IDLE, so ERROR must be assigned after it to
        // remain.
        engine.resetPlayback();
        engine.state = PlaybackState.ERROR;
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo old, Player.PositionInfo newPosition, int reason) {
        // Any position discontinuity drops the sync estimate. Only an automatic transition also
        // counts a loop and clears seek state.
        engine.syncState.reset();
        // An automatic transition: the media wrapped around to its start.
        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
            // resetPlayback does not clear this counter.
            engine.loopCount += 1L;
            ControllerState seekState = engine.seekState;
            seekState.seekCooldownTicks = 0;
            seekState.seeking = false;
            seekState.missedLandings = 0;
        }
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        ScreenOutput resting;
        ExoPlayer player = this.engine.player;
        // Without a stored player there is no duration or position to read, so the event is
        // ignored.
        if (player == null) {
            return;
        }
        // A sampler is created at most once per session: on STATE_READY, with no existing
        // targetSampler, output not held and a known duration.
        if (playbackState == Player.STATE_READY && this.engine.targetSampler == null && !this.engine.outputHeld) {
            // A duration that is zero or unknown (negative C.TIME_UNSET) builds no sampler, and a
            // later READY can try again.
            long durationMs = player.getDuration();
            if (durationMs > 0L) {
                // This relies on PlaybackState order: ordinal 1 is ARMED and 2 is PLAYING, so
                // reordering the enum changes the branches.
                int ordinal = this.engine.state.ordinal();
                // ARMED starts from startAtElapsedMs and never soaks. PLAYING derives the start from
                // the clock, for example 100000 - 4000 gives 96000. Other states leave the
                // targetSampler null.
                PositionSampler sampler = ordinal != 1
                        ? (ordinal != 2 ? null : new LoopPositionSampler(
                        SystemClock.elapsedRealtime() - player.getCurrentPosition(),
                        durationMs,
                        this.engine.soaking))
                        : new LoopPositionSampler(
                        this.engine.startAtElapsedMs,
                        durationMs,
                        false);
                this.engine.targetSampler = sampler;
            }
        }
        // On STATE_ENDED, soaking ignores the end. Held output is not reset but shows black or the
        // remembered resting output. Otherwise the session is torn down.
        if (playbackState == Player.STATE_ENDED) {
            if (this.engine.soaking) {
                return;
            }
            if (this.engine.outputHeld) {
                resting = this.engine.restingOutput;
                if (resting == null) {
                    Log.i("VideoEngine", "playback ended \u2014 holding black for the authority's stop");
                    this.engine.setBlackout(true);
                    return;
                }
                Log.i("VideoEngine", "playback ended \u2014 imposing the remembered resting output ahead of the authority's stop");
                // The imposed output is recorded on the engine before the display is asked to show
                // it.
                engine.pendingOutput = resting;
                engine.outputImposed = true;
                SignageDisplay display = engine.display;
                if (display != null) {
                    boolean blackout = resting.blackout;
                    display.showOutput(resting.imagePath, blackout);
                }
                return;
            }
            Log.i("VideoEngine", "playback ended");
            this.engine.resetPlayback();
            return;
        }
    }
}
