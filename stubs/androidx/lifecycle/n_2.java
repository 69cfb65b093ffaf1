// Stand-in for androidx.lifecycle's LifecycleRegistry (library internal named by MainTask kind 3).
package androidx.lifecycle;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class n_2 {
    public final CopyOnWriteArrayList<Consumer<f_2>> observers = new CopyOnWriteArrayList<>();

    // handleLifecycleEvent: hands the event to every observer.
    public void c(f_2 event) {
        for (Consumer<f_2> observer : observers) {
            observer.accept(event);
        }
    }
}
