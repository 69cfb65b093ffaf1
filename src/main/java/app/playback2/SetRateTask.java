package app.playback2;

/**
 * Sets syncState.rateEstimate only. The engine's published rate field is left unchanged.
 */
public final class SetRateTask implements o1.a_2 {
    public final double rate;
    public final VideoEngine engine;

    public SetRateTask(VideoEngine engine, double rate) {
        this.engine = engine;
        this.rate = rate;
    }

    @Override
    public final Object d() {
        VideoEngine engine = this.engine;
        engine.syncState.rateEstimate = this.rate;
        return e1.g_2.a;
    }

}
