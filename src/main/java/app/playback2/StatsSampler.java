package app.playback2;

import android.os.SystemClock;

import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Fills one soak sample's engine and player fields into the JSONObject it is given.
 */
public final class StatsSampler implements Function1<Object, Object> {
    public final VideoEngine engine;
    public final ExoPlayer player;
    public final DecoderCounters frameStats;

    public StatsSampler(VideoEngine videoEngine, ExoPlayer player, DecoderCounters frameStats) {
        this.engine = videoEngine;
        this.player = player;
        this.frameStats = frameStats;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            JSONObject jSONObject = (JSONObject) obj;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            VideoEngine videoEngine = this.engine;
            // Whole seconds since start, e.g. 125 400 ms gives 125.
            jSONObject.put("uptime_s", (elapsedRealtime - videoEngine.soakStartMs) / 1000);
            jSONObject.put("state", videoEngine.state.name());
            ExoPlayer player = this.player;
            // -1 marks a missing player, as it does for frame counts below.
            jSONObject.put("pos_ms", player != null ? player.getCurrentPosition() : -1L);
            // JSONObject rejects NaN numbers, so an unknown error is written as JSON null.
            jSONObject.put("err_ms", Double.isNaN(videoEngine.errorMs) ? JSONObject.NULL : Double.valueOf(videoEngine.errorMs));
            jSONObject.put("rate", videoEngine.rate);
            jSONObject.put("seeks", videoEngine.seeks);
            jSONObject.put("escalations", videoEngine.escalations);
            jSONObject.put("seek_lead_ms", videoEngine.seekState.leadMs);
            jSONObject.put("loops", videoEngine.loopCount);
            jSONObject.put("dropped", videoEngine.droppedFrames);
            DecoderCounters frameStats = this.frameStats;
            jSONObject.put("rendered", frameStats != null ? frameStats.renderedOutputBufferCount : -1);
            jSONObject.put("skipped", frameStats != null ? frameStats.skippedOutputBufferCount : -1);
            jSONObject.put("player_errors", videoEngine.playerErrors);
            Object lastError = videoEngine.lastError;
            jSONObject.put("last_error", lastError == null ? JSONObject.NULL : lastError);
            Object decoderName = videoEngine.decoderName;
            jSONObject.put("decoder", decoderName == null ? JSONObject.NULL : decoderName);
            return Unit.INSTANCE;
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
