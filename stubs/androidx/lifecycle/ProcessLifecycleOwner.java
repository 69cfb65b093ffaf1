// Stand-in for androidx.lifecycle's ProcessLifecycleOwner (named by MainTask kind 3, which reads and sets fields the library keeps private).
package androidx.lifecycle;

public class ProcessLifecycleOwner {
    // Started and resumed activity counts.
    public int startedCounter;
    public int resumedCounter;
    // Whether ON_PAUSE and ON_STOP have been dispatched.
    public boolean pauseSent;
    public boolean stopSent;
    public final LifecycleRegistry registry = new LifecycleRegistry();
}
