package M0;

import android.view.SurfaceHolder;

import app.playback2.EngineAction;
import app.playback2.VideoEngine;

/**
 * Kind 1 is the video SurfaceView's holder callback: it hands the engine each new surface, and null
 * when the surface goes away.
 */
public final class k_2 implements SurfaceHolder.Callback {
    public final int kind;
    public final VideoEngine engine;

    public k_2(int kind, VideoEngine engine) {
        this.kind = kind;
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
