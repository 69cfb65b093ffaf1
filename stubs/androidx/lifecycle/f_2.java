// Stand-in for androidx.lifecycle's Lifecycle.Event (library internal named by MainTask kind 3).
package androidx.lifecycle;

public enum f_2 {
    ON_PAUSE,
    ON_STOP
}
