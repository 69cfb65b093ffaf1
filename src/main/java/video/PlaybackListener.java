package video;

import app.playback.ScratchPool;

/**
 * Start/stop callbacks; NONE is an implicitly static shared ScratchPool instance.
 */
public interface PlaybackListener {
    ScratchPool NONE = new ScratchPool(6);

    void onPlaybackStart();

    void onPlaybackStop();
}
