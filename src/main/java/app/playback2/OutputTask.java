/*
 * Sets the engine's resting screen output and passes the same label and hold flag to the display.
 * With persist, the output is also kept as pendingOutput, and a caller-set output always clears
 * outputImposed.
 */
package app.playback2;

import app.display.SignageDisplay;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OutputTask implements Function0<Object> {
    public final VideoEngine engine;
    public final boolean hold;
    public final String label;
    public final boolean persist;

    public OutputTask(VideoEngine engine, boolean hold, String label, boolean persist) {
        this.engine = engine;
        this.hold = hold;
        this.label = label;
        this.persist = persist;
    }

    @Override
    public final Object invoke() {
        // With hold false and no label, there is no resting output; with persist, pendingOutput is
        // then left unchanged.
        engine.restingOutput = (!hold && label == null) ? null : new ScreenOutput(label, hold);
        if (persist && engine.restingOutput != null) {
            engine.pendingOutput = engine.restingOutput;
        }
        engine.outputImposed = false;
        SignageDisplay display = engine.display;
        if (display != null) {
            display.showOutput(label, hold);
        }
        return Unit.INSTANCE;
    }
}
