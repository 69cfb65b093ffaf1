// Stand-in for media3's TrackSelector (library internal named by PlayerBuilder).
package video;

public interface TrackSelector {
}
