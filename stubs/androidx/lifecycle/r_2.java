// Stand-in for androidx.lifecycle's ProcessLifecycleOwner (library internal named by MainTask kind 3).
package androidx.lifecycle;

public class r_2 {
    // Started and resumed activity counts.
    public int a;
    public int b;
    // Whether ON_PAUSE and ON_STOP have been dispatched.
    public boolean c;
    public boolean d;
    public final n_2 f = new n_2();
}
