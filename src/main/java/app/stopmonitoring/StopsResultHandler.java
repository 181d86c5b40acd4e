package app.stopmonitoring;

import io.reactivex.Notification;
import io.reactivex.functions.Consumer;

/**
 * One consumer for several outcomes, picked by kind: 0 selects a stop, 1 stops the refresh
 * spinner, anything else logs the failure and opens the stop picker.
 */
public final class StopsResultHandler implements Consumer {
    public final int kind;
    public final StopMonitoringFragment owner;

    public StopsResultHandler(StopMonitoringFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 0:
                var monitoredStop = (MonitoredStop) obj;
                StopMonitoringFragment.STOP_ID_KEY.getClass();
                owner.selectStop(monitoredStop);
                return;
            case 1:
                var signal = (Notification) obj;
                owner.refreshLayout.setRefreshing(false);
                return;
            default:
                var th = (Throwable) obj;
                StopMonitoringFragment.STOP_ID_KEY.getClass();
                owner.getClass();
                StopMonitoringFragment.LOG.error("Error finding nearest stop", th);
                owner.openStopPicker();
        }
    }
}
