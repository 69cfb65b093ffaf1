// Stand-in for a library's count of pending tasks (library internal named by MainTask kind 0).
package video;

public class TaskCounter {
    public int pending;
}
