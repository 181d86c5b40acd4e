/*
 * Handles the results of a nearest-stop lookup for the fragment: kind 0 selects the found stop,
 * and kind 1 stops the refresh indicator. Any other kind logs the error and opens the stop picker.
 */
package app.stopmonitoring;

import io.reactivex.Notification;
import io.reactivex.functions.Consumer;

public final class StopsResultHandler implements Consumer {
    public final int kind;
    public final StopMonitoringFragment owner;

    public StopsResultHandler(StopMonitoringFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object result) {
        switch (kind) {
            case 0:
                var monitoredStop = (MonitoredStop) result;
                owner.selectStop(monitoredStop);
                return;
            case 1:
                // The notification's content is not read; any signal ends the refresh.
                var signal = (Notification) result;
                owner.refreshLayout.setRefreshing(false);
                return;
            default:
                var error = (Throwable) result;
                StopMonitoringFragment.LOG.error("Error finding nearest stop", error);
                owner.openStopPicker();
        }
    }
}
