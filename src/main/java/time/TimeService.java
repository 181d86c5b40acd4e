package time;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.ralmelin.android.storage.DatabaseMonitorReceiver;
import scheduling.Scheduler;

/**
 * Keeps the trusted time and the ticket statuses in step with the device clock. Once
 * started, every change of the system time or time zone takes a new trusted-time reading
 * (TimeUpdater) and wakes the database monitor, whose ticket statuses depend on the time.
 */
@Singleton
public final class TimeService {

    public final Application application;

    @Inject
    public TimeService(Application application) {
        this.application = application;
    }

    public void start() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Registered on the application context and kept for the process; each call to start
        // registers one more receiver, so each change would be handled once per call.
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Scheduler.schedule(new TimeUpdater());
                DatabaseMonitorReceiver.sendMonitorBroadcast(context);
            }
        }, filter);
    }
}
