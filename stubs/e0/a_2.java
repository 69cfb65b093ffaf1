// Stand-in for media3's CuesWithTiming (library internal named by DvbSubtitleDecoder).
package e0;

import java.util.List;

public final class a_2 {
    public final List<o.b_2> cues;
    public final long startTimeUs;
    public final long durationUs;

    public a_2(List<o.b_2> cues, long startTimeUs, long durationUs) {
        this.cues = cues;
        this.startTimeUs = startTimeUs;
        this.durationUs = durationUs;
    }
}
