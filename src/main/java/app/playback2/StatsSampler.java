package app.playback2;

import android.os.SystemClock;

import org.json.JSONObject;

/**
 * Fills one soak sample's engine and player fields into the JSONObject it is given.
 */
public final class StatsSampler implements o1.l_2 {
    public final VideoEngine engine;
    public final t.A_2 player;
    public final t.f_2 frameStats;

    public StatsSampler(VideoEngine videoEngine, t.A_2 player, t.f_2 frameStats) {
        this.engine = videoEngine;
        this.player = player;
        this.frameStats = frameStats;
    }

    @Override
    public final Object b(Object obj) {
        try {
            JSONObject jSONObject = (JSONObject) obj;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            VideoEngine videoEngine = this.engine;
            // Whole seconds since start, e.g. 125 400 ms gives 125.
            jSONObject.put("uptime_s", (elapsedRealtime - videoEngine.startElapsedMs) / 1000);
            jSONObject.put("state", videoEngine.state.name());
            t.A_2 player = this.player;
            // -1 marks a missing player, as it does for frame counts below.
            jSONObject.put("pos_ms", player != null ? player.i() : -1L);
            // JSONObject rejects NaN numbers, so an unknown error is written as JSON null.
            jSONObject.put("err_ms", Double.isNaN(videoEngine.errorMs) ? JSONObject.NULL : Double.valueOf(videoEngine.errorMs));
            jSONObject.put("rate", videoEngine.rate);
            jSONObject.put("seeks", videoEngine.seeks);
            jSONObject.put("escalations", videoEngine.escalations);
            jSONObject.put("seek_lead_ms", videoEngine.seekState.leadMs);
            jSONObject.put("loops", videoEngine.loopCount);
            jSONObject.put("dropped", videoEngine.droppedFrames);
            t.f_2 frameStats = this.frameStats;
            jSONObject.put("rendered", frameStats != null ? frameStats.e : -1);
            jSONObject.put("skipped", frameStats != null ? frameStats.f : -1);
            jSONObject.put("player_errors", videoEngine.playerErrors);
            Object lastError = videoEngine.lastError;
            jSONObject.put("last_error", lastError == null ? JSONObject.NULL : lastError);
            Object decoderName = videoEngine.decoderName;
            jSONObject.put("decoder", decoderName == null ? JSONObject.NULL : decoderName);
            return e1.g_2.a;
        } catch (Throwable th) {
            // JSON failures are rethrown unchecked and reach the catch in EngineTask, which logs
            // the sample as failed.
            throw sneakyThrow(th);
        }
    }

    // Rethrows a checked exception (JSONException) without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
