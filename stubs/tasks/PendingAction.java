// Stand-in for a deferred action (library internal named by MainTask kind 4).
package tasks;

public interface PendingAction {
    void perform();
}
