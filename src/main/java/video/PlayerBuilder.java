package video;

import common.Priority;

import android.content.Context;

import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.TrackSelector;

/**
 * Collects the settings for building a player. It keeps the application context rather than the
 * given one, and starts with the default clock and priority. selector and loader stay null until
 * assigned, and released starts false.
 */
public final class PlayerBuilder {
    public final Clock clock;
    public Priority priority;
    public TrackSelector selector;
    public MediaSource.Factory loader;
    public final PlayerEventListener callbacks;
    public boolean released;
    public final Context appContext;

    public PlayerBuilder(Context context, PlayerEventListener callbacks) {
        // Calling getApplicationContext here throws if context is null, before any field is set.
        this.appContext = context.getApplicationContext();

        this.callbacks = callbacks;

        this.clock = Clock.DEFAULT;
        this.priority = Priority.DEFAULT;
    }
}
