/*
 * Receives analytics callbacks from the player and writes their results into fields of the shared
 * VideoEngine, where publishState reads them.
 */
package app.playback2;

import android.util.Log;

import androidx.media3.exoplayer.analytics.AnalyticsListener;

// Counts dropped video frames and records which video decoder was initialised.
public final class DecoderListener implements AnalyticsListener {
    public final VideoEngine engine;

    public DecoderListener(VideoEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void onDroppedVideoFrames(AnalyticsListener.EventTime eventTime, int droppedCount, long elapsedMs) {
        // Adds to a running total instead of replacing it, and resetPlayback does not clear it.
        this.engine.droppedFrames += droppedCount;
    }

    @Override
    public final void onVideoDecoderInitialized(AnalyticsListener.EventTime eventTime, String name, long initializedTimestampMs, long initializationDurationMs) {
        engine.decoderName = name;
        Log.i("VideoEngine", "video decoder: " + name);
    }
}
