// Stand-in for androidx.lifecycle's LifecycleRegistry (named by MainTask kind 3; lifecycle-runtime is served only as an AAR, which is not on the class path).
package androidx.lifecycle;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class LifecycleRegistry {
    public final CopyOnWriteArrayList<Consumer<Lifecycle.Event>> observers = new CopyOnWriteArrayList<>();

    // Hands the event to every observer.
    public void handleLifecycleEvent(Lifecycle.Event event) {
        for (Consumer<Lifecycle.Event> observer : observers) {
            observer.accept(event);
        }
    }
}
