// Stand-in for guava's RegularImmutableList (library internal named by DvbSubtitleDecoder and PlaybackChannelHandler).
package G0;

import com.google.common.collect.ImmutableList;

public final class W_2 extends G_2 {
    public static final W_2 l = new W_2(ImmutableList.of());

    W_2(ImmutableList<Object> list) {
        super(list);
    }
}
