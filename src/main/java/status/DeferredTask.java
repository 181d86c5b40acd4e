package status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Work that waits for the download queue (DownloadIntentService) to go idle: registered
 * for local broadcasts on filter(), it runs once the queue reports state 3 (idle).
 */
public abstract class DeferredTask extends BroadcastReceiver {

    /** The queue's own status action, no.ralmelin.android.INTERNAL_ACTION. */
    public static IntentFilter filter() {
        return new IntentFilter("no.ralmelin.android.INTERNAL_ACTION");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state reads as 0 (started), so only an explicit idle report runs the task, and
        // it runs again on every later one while registered.
        if (intent.getIntExtra(StatusReporter.EXTRA_STATE, 0) == 3) {
            run();
        }
    }

    public abstract void run();
}
