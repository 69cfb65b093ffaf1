// Stand-in for media3's AnalyticsListener (library internal named by PlaybackChannelHandler).
package u;

public interface c_2 {
    default void b(m.E_2 error) {
    }

    default void f(t.f_2 counters) {
    }

    default void h(A.z_2 mediaLoadData) {
    }
}
