// Stand-in for a renderer's output target (library internal named by MainTask kind 6).
package render;

public class OutputTarget {
    public boolean resetPending;
}
