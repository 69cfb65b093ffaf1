/*
 * Checks that ExecutorAdapter hands a task to the wrapped ExecutorService instead of running it on
 * the caller: the FutureTask records the thread it ran on, and that thread must differ from the
 * test thread.
 */
package threading;

import static org.junit.Assert.assertNotSame;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ExecutorAdapterTest {
    @Test
    public void runsTasksOnTheWrappedService() throws Exception {
        ExecutorService service = Executors.newSingleThreadExecutor();
        FutureTask<Thread> task = new FutureTask<>(Thread::currentThread);
        new ExecutorAdapter(service, null).execute(task);
        assertNotSame(Thread.currentThread(), task.get(5, TimeUnit.SECONDS));
        // Shutting down lets the single worker thread end.
        service.shutdown();
    }
}
