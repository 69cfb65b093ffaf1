package app.playback2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Sets syncState.rateEstimate only. The engine's published rate field is left unchanged.
 */
public final class SetRateTask implements Function0<Object> {
    public final double rate;
    public final VideoEngine engine;

    public SetRateTask(VideoEngine engine, double rate) {
        this.engine = engine;
        this.rate = rate;
    }

    @Override
    public final Object invoke() {
        VideoEngine engine = this.engine;
        engine.syncState.rateEstimate = this.rate;
        return Unit.INSTANCE;
    }

}
