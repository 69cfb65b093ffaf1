// Stand-in for a media3 pool of scratch objects (library internal named by video.PlaybackListener).
package app.playback;

public class ScratchPool {
    public final int capacity;

    public ScratchPool(int capacity) {
        this.capacity = capacity;
    }
}
