// Stand-in for media3's ListenerSet.Event (library internal named by the kept fragments).
package p;

public interface h_2 {
    void b(Object listener);
}
