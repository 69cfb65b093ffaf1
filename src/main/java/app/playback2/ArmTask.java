package app.playback2;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import app.display.SignageDisplay;

import java.io.File;

/**
 * Loads a file and arms playback to start at a wall-clock deadline.
 */
public final class ArmTask implements o1.a_2 {
    public final String path;
    public final VideoEngine engine;
    public final long deadlineMillis;

    public ArmTask(String str, VideoEngine videoEngine, long j) {
        this.path = str;
        this.engine = videoEngine;
        this.deadlineMillis = j;
    }

    @Override
    public final Object d() {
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
            t.o_2 orCreatePlayer = videoEngine.getOrCreatePlayer();
            ((N.d_2) orCreatePlayer).b(m.w_2.a(Uri.fromFile(file)));
            ((t.A_2) orCreatePlayer).y(0);
            ((t.A_2) orCreatePlayer).t();
            ((N.d_2) orCreatePlayer).a(0L);
            ((t.A_2) orCreatePlayer).w(false);
            // Kept so an escalation can reload the same file.
            videoEngine.mediaPath = str;
            videoEngine.resumePosMs = elapsedRealtime;
            videoEngine.state = PlaybackState.ARMED;
            // Held until the scheduled start fires in EngineTask mode 1.
            videoEngine.setHolding(true);
            SignageDisplay signageDisplay = videoEngine.display;
            if (signageDisplay != null) {
                signageDisplay.showVideoSurface(true);
            }
            Log.i("VideoEngine", "armed: " + str + " start in " + (elapsedRealtime - SystemClock.elapsedRealtime()) + " ms");
            videoEngine.scheduleReport();
        }
        return e1.g_2.a;
    }
}
