package app.playback2;

import android.util.Log;

// Counts dropped video frames and records which video decoder was initialised.
public final class DecoderListener implements u.c_2 {
    public final VideoEngine engine;

    public DecoderListener(VideoEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void g(u.a_2 eventTime, int droppedCount) {
        // This is summed into a long for the engine's whole life. resetPlayback never clears it.
        this.engine.droppedFrames += (long)droppedCount;
    }

    @Override
    public final void i(u.a_2 eventTime, String name) {
        VideoEngine engine = this.engine;
        // Kept until another decoder reports in, and published as "decoder".
        engine.decoderName = name;
        Log.i("VideoEngine", "video decoder: " + name);
    }
}
