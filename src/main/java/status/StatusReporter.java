package status;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import prefs.DatasetPreferences;

/**
 * Tells the app's screens how the download queue's jobs go, by a local broadcast whose
 * action is the job's action and whose extra "States" is the state: 0 started, 1 done, -1 failed
 * (with the exception as extra "error"), -2 skipped; on the queue's own action 2 busy, 3 idle.
 */
public final class StatusReporter {

    public static final String EXTRA_STATE = "States";
    public static final String EXTRA_ERROR = "error";
    public static final int STATE_FAILED = -1;

    public final Context context;
    public final DatasetPreferences settings;

    public StatusReporter(Context context, DatasetPreferences settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this process see
     * the state.
     */
    public void setState(int state, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action).putExtra(EXTRA_STATE, state));
    }

    /**
     * The exception goes as a Serializable extra under EXTRA_ERROR, next to STATE_FAILED under
     * EXTRA_STATE.
     */
    public void reportError(String action, Exception error) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action)
                .putExtra(EXTRA_STATE, STATE_FAILED).putExtra(EXTRA_ERROR, error));
    }
}
