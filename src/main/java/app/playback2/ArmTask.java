package app.playback2;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import app.display.SignageDisplay;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Loads a file and arms playback to start at a wall-clock deadline.
 */
public final class ArmTask implements Function0<Object> {
    public final String path;
    public final VideoEngine engine;
    public final long deadlineMillis;

    public ArmTask(String str, VideoEngine videoEngine, long j) {
        this.path = str;
        this.engine = videoEngine;
        this.deadlineMillis = j;
    }

    @Override
    public final Object invoke() {
        String str = this.path;
        VideoEngine videoEngine = this.engine;
        long j = this.deadlineMillis;
        File file = new File(str);
        // A missing file only logs; the engine is left as it was.
        if (!file.isFile()) {
            Log.e("VideoEngine", "arm: no such file: ".concat(str));
        } else {
            // Reset before loading so nothing from earlier playback carries over.
            videoEngine.resetPlayback();
            long currentTimeMillis = j - System.currentTimeMillis();
            // The wall-clock deadline becomes an elapsedRealtime instant, so later wall-clock
            // changes do not move the start, e.g. 3 000 ms ahead at elapsed 50 000 gives 53 000.
            long elapsedRealtime = SystemClock.elapsedRealtime() + currentTimeMillis;
            ExoPlayer orCreatePlayer = videoEngine.getOrCreatePlayer();
            orCreatePlayer.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)));
            orCreatePlayer.setRepeatMode(0);
            orCreatePlayer.prepare();
            orCreatePlayer.seekTo(0L);
            orCreatePlayer.setPlayWhenReady(false);
            // Kept so an escalation can reload the same file.
            videoEngine.mediaPath = str;
            videoEngine.startAtElapsedMs = elapsedRealtime;
            videoEngine.state = PlaybackState.ARMED;
            // Held until the scheduled start fires in EngineTask mode 1.
            videoEngine.setBlackout(true);
            SignageDisplay signageDisplay = videoEngine.display;
            if (signageDisplay != null) {
                signageDisplay.showVideoSurface(true);
            }
            Log.i("VideoEngine", "armed: " + str + " start in " + (elapsedRealtime - SystemClock.elapsedRealtime()) + " ms");
            videoEngine.scheduleReport();
        }
        return Unit.INSTANCE;
    }
}
