/*
 * Arms a timed start of a local video file. When the file exists, it loads the file into the
 * engine's player, paused at position 0 with repeat off, and records on the engine the media path,
 * the start instant and the ARMED state. EngineTask's playback tick then reads startAtElapsedMs
 * and starts playback once that instant arrives. A missing file only logs an error and changes
 * nothing on the engine.
 */
package app.playback2;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.display.SignageDisplay;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ArmTask implements Function0<Object> {
    public final String path;
    public final VideoEngine engine;
    public final long deadlineMillis;

    public ArmTask(String path, VideoEngine engine, long deadlineMillis) {
        this.path = path;
        this.engine = engine;
        this.deadlineMillis = deadlineMillis;
    }

    @Override
    public final Object invoke() {
        File file = new File(path);
        if (!file.isFile()) {
            Log.e("VideoEngine", "arm: no such file: ".concat(path));
        } else {
            engine.resetPlayback();
            // Converts the wall-clock deadline to an instant on the elapsedRealtime clock, which
            // wall-clock adjustments do not move. With the deadline 3000 ms away, startAt is now
            // plus 3000. A deadline already past gives an instant in the past, so the start fires
            // on the next tick and the lateness is skipped.
            long delayMs = deadlineMillis - System.currentTimeMillis();
            long startAt = SystemClock.elapsedRealtime() + delayMs;
            ExoPlayer player = engine.getOrCreatePlayer();
            player.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)));
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            player.prepare();
            player.seekTo(0L);
            // Playback stays paused here; only the ARMED branch of the tick sets playWhenReady to
            // true.
            player.setPlayWhenReady(false);
            engine.mediaPath = path;
            engine.startAtElapsedMs = startAt;
            engine.state = PlaybackState.ARMED;
            engine.setBlackout(true);
            SignageDisplay display = engine.display;
            if (display != null) {
                display.showVideoSurface(true);
            }
            Log.i("VideoEngine", "armed: " + path + " start in " + (startAt - SystemClock.elapsedRealtime()) + " ms");
            engine.scheduleReport();
        }
        return Unit.INSTANCE;
    }
}
