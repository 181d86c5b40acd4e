package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import no.ralmelin.android.service.DownloadIntentService;
import status.StatusReporter;

/**
 * Own piece: follows the product data set downloads of the download queue (its status
 * broadcasts): state 0 is a start, any other state an end.
 */
public abstract class ProgressReceiver extends BroadcastReceiver {

    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter(DownloadIntentService.ACTION_UPDATE_PRODUCT);
        filter.addAction(DownloadIntentService.ACTION_UPDATE_BASE);
        return filter;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra(StatusReporter.EXTRA_STATE, -1) == 0) {
            onProgressStart();
        } else {
            onProgressEnd();
        }
    }

    public abstract void onProgressStart();

    public abstract void onProgressEnd();
}
