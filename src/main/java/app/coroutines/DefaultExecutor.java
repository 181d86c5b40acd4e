package app.coroutines;

import java.util.concurrent.Executors;

/**
 * Same-package piece of the copied kotlinx.coroutines dispatcher internals: the shared dispatcher
 * that delayed resumes fall back to, on one scheduled daemon thread.
 */
public final class DefaultExecutor {
    public static final ExecutorDispatcher INSTANCE = new ExecutorDispatcher(Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DefaultExecutor");
        // A daemon thread, so pending delayed resumes never keep the process from exiting.
        thread.setDaemon(true);
        return thread;
    }));
}
