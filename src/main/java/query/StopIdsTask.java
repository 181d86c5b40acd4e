package query;

import android.app.Activity;

/** Receives the result of a stop lookup (R) for the activity that asked (P: the key type). */
public abstract class StopIdsTask<R, P> {
    /**
     * A strong reference to the activity, held for as long as this task lives.
     */
    public final Activity activity;

    public StopIdsTask(Activity activity) {
        this.activity = activity;
    }

    public abstract void onResult(R result);
}
