package app.playback2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Sets syncState.outputLatencyMs only. The engine's published rate field is left unchanged.
 */
public final class SetRateTask implements Function0<Object> {
    public final double latencyMs;
    public final VideoEngine engine;

    public SetRateTask(VideoEngine engine, double latencyMs) {
        this.engine = engine;
        this.latencyMs = latencyMs;
    }

    @Override
    public final Object invoke() {
        engine.syncState.outputLatencyMs = this.latencyMs;
        return Unit.INSTANCE;
    }

}
