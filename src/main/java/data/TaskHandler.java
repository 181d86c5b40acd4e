package data;

import android.os.Handler;
import android.os.Looper;

/** Runs the payment flow's follow-up tasks on the main thread. */
public final class TaskHandler extends Handler {
    public TaskHandler() {
        // Bound to the main looper, whichever thread constructs it.
        super(Looper.getMainLooper());
    }
}
