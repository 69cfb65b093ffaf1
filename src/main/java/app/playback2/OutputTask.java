package app.playback2;

import app.display.SignageDisplay;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Sets the resting output, optionally keeping it as the persisted one.
 */
public final class OutputTask implements Function0<Object> {
    public final VideoEngine engine;
    public final boolean hold;
    public final String label;
    public final boolean persist;

    public OutputTask(VideoEngine videoEngine, boolean z, String str, boolean z2) {
        this.engine = videoEngine;
        this.hold = z;
        this.label = str;
        this.persist = z2;
    }

    @Override
    public final Object invoke() {
        VideoEngine videoEngine = this.engine;
        boolean z = this.hold;
        String str = this.label;
        boolean z2 = this.persist;
        // Null only when there is neither hold nor a label.
        videoEngine.restingOutput = (!z && str == null) ? null : new ScreenOutput(str, z);
        // A null output never replaces the persisted one.
        if (z2 && videoEngine.restingOutput != null) {
            videoEngine.pendingOutput = videoEngine.restingOutput;
        }
        // Cleared so EngineTask does not lift this output when a target becomes renderable.
        videoEngine.outputImposed = false;
        SignageDisplay signageDisplay = videoEngine.display;
        if (signageDisplay != null) {
            signageDisplay.showOutput(str, z);
        }
        return Unit.INSTANCE;
    }
}
