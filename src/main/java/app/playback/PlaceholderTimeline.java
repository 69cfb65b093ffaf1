package app.playback;

/**
 * Forwarding timeline that marks every period and window it hands out as a placeholder.
 */
public final class PlaceholderTimeline extends A.s_2 {

  public PlaceholderTimeline(m.M_2 timeline) {
    super(timeline);
  }

  @Override
  public final m.K_2 f(int periodIndex, m.K_2 period, boolean setIds) {
    // The wrapped timeline fills the period first, so setting the flag afterwards overrides its
    // value; m does the same.
    super.f(periodIndex, period, setIds);
    period.f = true;
    return period;
  }

  @Override
  public final m.L_2 m(int windowIndex, m.L_2 window, long defaultPositionProjectionUs) {
    super.m(windowIndex, window, defaultPositionProjectionUs);
    window.j = true;
    return window;
  }

}
