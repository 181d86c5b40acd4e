/*
 * Handles the result of a departures fetch for the fragment. Kind 0 takes it as an error: it logs
 * it, shows the snackbar and sets the error empty text. Other kinds dismiss the snackbar and put
 * the response items into the list adapter. They then subscribe a DispatchTask to the fragment's
 * update relay and restore the normal empty text.
 */
package app.stopmonitoring;

import com.google.android.material.snackbar.Snackbar;

import departures.DepartureResponse;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.observers.CallbackCompletableObserver;

import java.util.List;

import no.welvador.android.R;

import purchase.DispatchTask;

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
        if (kind != 0) {
            var response = (DepartureResponse) result;
            // dismiss the error snackbar if it is shown or queued
            if (snackbar.isShownOrQueued()) {
                snackbar.dismiss();
            }
            owner.adapter.setItems((List) response.getItems());
            owner.updateRelay.subscribe(new CallbackCompletableObserver(new DispatchTask(1, owner)));
            // The empty text is reset here, so a list left empty after an earlier error shows the
            // no-departures message, not the stale error.
            owner.emptyView.setText(R.string.art_empty);
            return;
        }
        var error = (Throwable) result;
        StopMonitoringFragment.LOG.error("Error fetching stop monitoring", error);
        snackbar.show();
        owner.emptyView.setText(R.string.art_error);
    }
}
