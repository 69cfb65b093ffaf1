/*
 * Fills a soak-test JSON sample with the engine's playback and error counters and the decoder
 * counters, captured when the sampler is built. EngineTask's mode 0 creates one per sample, adds
 * clock, thermal and heap fields of its own, and writes the line. Any failure while filling
 * propagates unchanged to that caller.
 */
package app.playback2;

import android.os.SystemClock;

import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class StatsSampler implements Function1<Object, Object> {
    public final VideoEngine engine;
    public final ExoPlayer player;
    public final DecoderCounters frameStats;

    public StatsSampler(VideoEngine engine, ExoPlayer player, DecoderCounters frameStats) {
        this.engine = engine;
        this.player = player;
        this.frameStats = frameStats;
    }

    @Override
    public final Object invoke(Object arg) {
        try {
            JSONObject sample = (JSONObject) arg;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Whole seconds since the soak started, truncated: 125,900 ms gives 125.
            sample.put("uptime_s", (elapsedRealtime - engine.soakStartMs) / 1000);
            sample.put("state", engine.state.name());
            // -1 marks the absence of a player.
            sample.put("pos_ms", player != null ? player.getCurrentPosition() : -1L);
            // NaN is written as JSON null; JSONObject rejects NaN numbers.
            sample.put("err_ms", Double.isNaN(engine.errorMs) ? JSONObject.NULL : Double.valueOf(engine.errorMs));
            sample.put("rate", engine.rate);
            sample.put("seeks", engine.seeks);
            sample.put("escalations", engine.escalations);
            sample.put("seek_lead_ms", engine.seekState.leadMs);
            sample.put("loops", engine.loopCount);
            sample.put("dropped", engine.droppedFrames);
            // -1 in rendered and skipped means no decoder counters were available.
            sample.put("rendered", frameStats != null ? frameStats.renderedOutputBufferCount : -1);
            sample.put("skipped", frameStats != null ? frameStats.skippedOutputBufferCount : -1);
            sample.put("player_errors", engine.playerErrors);
            Object lastError = engine.lastError;
            sample.put("last_error", lastError == null ? JSONObject.NULL : lastError);
            Object decoderName = engine.decoderName;
            sample.put("decoder", decoderName == null ? JSONObject.NULL : decoderName);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // The original Throwable reaches the caller unwrapped, so EngineTask's catch logs the
            // actual cause.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception (JSONException) without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
