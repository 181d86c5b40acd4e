package app.stopmonitoring;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import departures.DepartureResponse;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.observers.CallbackCompletableObserver;

import java.util.List;

import no.welvador.android.R;

import purchase.DispatchTask;

/**
 * Kind 0 handles a departures error; any other kind applies a successful response.
 */
public final class StopMonitoringHandler implements Consumer {

    public final int kind;
    public final Snackbar snackbar;
    public final StopMonitoringFragment owner;

    public StopMonitoringHandler(StopMonitoringFragment owner, Snackbar snackbar, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.snackbar = snackbar;
    }

    @Override
    public final void accept(Object result) {
        int i = kind;
        if (i != 0) {
            var stopMonitoringFragment = owner;
            BaseTransientBottomBar snackbarView = snackbar;
            var response = (DepartureResponse) result;
            // dismiss the error snackbar if it is shown or queued
            boolean shown = snackbarView.isShownOrQueued();
            if (shown) {
                snackbarView.dismiss();
            }
            // The list is replaced and the empty text reset to normal after an earlier error.
            stopMonitoringFragment.adapter.setItems((List) response.getItems());
            stopMonitoringFragment.updateRelay.subscribe(new CallbackCompletableObserver(new DispatchTask(1, stopMonitoringFragment)));
            stopMonitoringFragment.emptyView.setText(R.string.art_empty);
            return;
        }
        var error = (Throwable) result;
        var stopMonitoringFragment = owner;
        StopMonitoringFragment.LOG.error("Error fetching stop monitoring", error);
        // Shows the error snackbar, and the empty view explains the failure in place of a blank
        // list.
        snackbar.show();
        stopMonitoringFragment.emptyView.setText(R.string.art_error);
    }
}
