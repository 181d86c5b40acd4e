package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import no.ralmelin.android.service.DownloadIntentService;
import status.StatusReporter;

/**
 * Follows the product data set downloads of the download queue (its status
 * broadcasts): state 0 is a start, any other state an end. The queue going idle (its own action's
 * state 3) ends it too, as its other jobs also hold the queue (DownloadIntentServiceOccupancy).
 */
public abstract class ProgressReceiver extends BroadcastReceiver {

    /**
     * The receiver listens for product, base and internal-error broadcasts only.
     */
    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter(DownloadIntentService.ACTION_UPDATE_PRODUCT);
        filter.addAction(DownloadIntentService.ACTION_UPDATE_BASE);
        filter.addAction(DownloadIntentService.ACTION_INTERNAL_ERROR);
        return filter;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A broadcast without the state extra gives -1, which counts as an end. State 2 is
        // ignored. Every value other than 0 and 2 ends progress.
        int state = intent.getIntExtra(StatusReporter.EXTRA_STATE, -1);
        if (state == 0) {
            onProgressStart();
        } else if (state != 2) { // the queue's busy
            onProgressEnd();
        }
    }

    public abstract void onProgressStart();

    /**
     * This is called for every end broadcast, so it can run several times in a row.
     */
    public abstract void onProgressEnd();
}
