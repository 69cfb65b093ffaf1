package video;

import java.util.concurrent.Executor;

// Mode 0 drops every task; any other mode runs it on the calling thread.
public final class DirectExecutor implements Executor {
    public final int mode;

    public DirectExecutor(int mode) {
        this.mode = mode;
    }

    private final void discard(Runnable runnable) {
    }

    @Override
    public final void execute(Runnable runnable) {
        // Mode is fixed at construction, so one instance either drops every task or runs every
        // task.
        switch (this.mode) {
            case 0:
                return;
            default:
                runnable.run();
                return;
        }
    }
}
