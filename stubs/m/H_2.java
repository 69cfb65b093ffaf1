// Stand-in for media3's Player.Listener (library internal named by PlaybackChannelHandler).
package m;

import java.util.List;

public interface H_2 {
    default void n(z_2 mediaMetadata) {
    }

    default void x(o.c_2 cueGroup) {
    }

    default void s(B_2 tracks) {
    }

    default void m(List cues) {
    }
}
