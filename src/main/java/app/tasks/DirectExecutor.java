package app.tasks;

import java.util.concurrent.Executor;

/**
 * An Executor that executes tasks on the current thread.
 */
public final class DirectExecutor implements Executor {
    /**
     * Shared instance; each task runs synchronously on whichever thread calls execute, such as the
     * thread that completes a Task.
     */
    public static final DirectExecutor INSTANCE = new DirectExecutor();

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
