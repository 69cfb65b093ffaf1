// Stand-in for media3's Format (library internal named by the video fragments).
package media;

public class TrackFormat {
}
