// Stand-in for media3's mp4 Track, the track a SampleTable indexes (library internal named by SampleTable; only stored).
package app.media.index;

public class Watchdog {
}
