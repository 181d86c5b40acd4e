package scheduling;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task once on the main thread, after what is already queued there (e.g. the
 * rest of Application.onCreate), so it shares that thread with the code whose state it touches.
 */
public final class Scheduler {

    /**
     * Bound to the main looper when the class loads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Scheduler() {
    }

    public static void schedule(Runnable task) {
        // Queued behind what is already waiting, even when called on the main thread.
        MAIN.post(task);
    }
}
