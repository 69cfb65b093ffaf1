package app.playback;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.ForwardingTimeline;

/**
 * Forwarding timeline that marks every period and window it hands out as a placeholder.
 */
public final class PlaceholderTimeline extends ForwardingTimeline {

  public PlaceholderTimeline(Timeline timeline) {
    super(timeline);
  }

  @Override
  public final Timeline.Period getPeriod(int periodIndex, Timeline.Period period, boolean setIds) {
    // The wrapped timeline fills the period first, so setting the flag afterwards overrides its
    // value; getWindow does the same.
    super.getPeriod(periodIndex, period, setIds);
    period.isPlaceholder = true;
    return period;
  }

  @Override
  public final Timeline.Window getWindow(int windowIndex, Timeline.Window window, long defaultPositionProjectionUs) {
    super.getWindow(windowIndex, window, defaultPositionProjectionUs);
    window.isPlaceholder = true;
    return window;
  }

}
