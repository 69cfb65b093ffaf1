package app.playback2;

import android.view.SurfaceHolder;

/**
 * The video SurfaceView's holder callback: it hands the engine each new surface, and null when the
 * surface goes away.
 */
public final class VideoSurfaceCallback implements SurfaceHolder.Callback {
    public final VideoEngine engine;

    public VideoSurfaceCallback(VideoEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        engine.postTask(new EngineAction(engine, holder.getSurface()));
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        engine.postTask(new EngineAction(engine, null));
    }
}
