/*
 * Handles the result of a stop lookup for the fragment: kind 0 takes it as an error, logs it and
 * opens the stop picker; any other kind selects the given MonitoredStop.
 */
package app.stopmonitoring;

import io.reactivex.functions.Consumer;

public final class StopByIdHandler implements Consumer {
    public final int kind;
    public final StopMonitoringFragment owner;

    public StopByIdHandler(StopMonitoringFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object result) {
        switch (kind) {
            case 0:
                var error = (Throwable) result;
                StopMonitoringFragment.LOG.error("Error finding stop by id", error);
                owner.openStopPicker();
                return;
            default:
                var monitoredStop = (MonitoredStop) result;
                owner.selectStop(monitoredStop);
        }
    }
}
