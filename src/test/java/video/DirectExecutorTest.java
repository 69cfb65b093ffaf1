/*
 * Checks that DirectExecutor in mode 0 drops the task, while in mode 1 it runs the task at once on
 * the calling thread.
 */
package video;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DirectExecutorTest {
    @Test
    public void modeZeroDropsTasksOtherModesRunThemInline() {
        // A one-element array lets the lambdas change the count.
        int[] runs = {0};
        new DirectExecutor(0).execute(() -> runs[0]++);
        assertEquals(0, runs[0]);
        new DirectExecutor(1).execute(() -> runs[0]++);
        assertEquals(1, runs[0]);
    }
}
