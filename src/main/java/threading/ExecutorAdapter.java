/*
 * Exposes an ExecutorService as a plain Executor. Each task goes straight to the wrapped service,
 * which chooses the thread and the queueing.
 */
package threading;

import app.playback.LogSink;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class ExecutorAdapter implements Executor {
    public final ExecutorService service;
    public final LogSink options;

    public ExecutorAdapter(ExecutorService service, LogSink options) {
        this.service = service;
        this.options = options;
    }

    @Override
    public final void execute(Runnable command) {
        // ExecutorService.execute can throw RejectedExecutionException, for example after
        // shutdown. Here it reaches the caller unchanged.
        this.service.execute(command);
    }
}
