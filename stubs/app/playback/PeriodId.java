// Stand-in for media3's MediaSource.MediaPeriodId (library internal named by the video fragments).
package app.playback;

public class PeriodId {
}
