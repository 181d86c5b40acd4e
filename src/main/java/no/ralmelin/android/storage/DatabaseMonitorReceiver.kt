/*
 * Handles boot-completed and "monitor" broadcasts. It makes sure a repeating wake-up alarm keeps
 * sending the "monitor" broadcast, then runs a database check off the main thread. The check loads
 * stored tickets through SyncQueryTask on the monitor's scheduler, passes them to
 * DatabaseMonitor.update and logs how many statuses changed. It then finishes the broadcast's
 * pending result. Dependencies are injected at the start of each onReceive, so databaseMonitor
 * can't be read before that call.
 */
package no.ralmelin.android.storage

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.ordersummary.PendingRunnable
import dagger.android.AndroidInjection
import data.DatabaseMonitor
import flags.PendingFlags
import hb.StoredTicket
import io.reactivex.Single
import javax.inject.Inject
import org.slf4j.LoggerFactory
import no.ralmelin.android.utils.TrustedTime
import org.joda.time.Duration
import e6.SyncQueryTask

class DatabaseMonitorReceiver : BroadcastReceiver() {
    val logger = LoggerFactory.getLogger(DatabaseMonitorReceiver::class.java)
    /**
     * This is filled by AndroidInjection in onReceive. Because it is lateinit, reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    @set:Inject
    lateinit var databaseMonitor: DatabaseMonitor

    /**
     * A null intent or any other action does nothing beyond injection. The FLAG_NO_CREATE lookup
     * returns null only when no matching pending intent with the same request code exists, so the
     * alarm is scheduled once and later broadcasts don't reset it. Its first trigger is the
     * current time.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        // Inject dependencies
        AndroidInjection.inject(this, context)

        // Make sure we have an intent
        intent ?: return

        // If the broadcast is from the monitoring job
        when (intent.action) {
            // If the phone restarted
            Intent.ACTION_BOOT_COMPLETED,
            // Periodic monitoring
            "monitor" -> {
                // If the alarm isn't set yet
                if (PendingIntent.getBroadcast(
                        /* context = */context,
                        /* requestCode = */43,
                        /* intent = */MonitorIntents.createMonitorIntent(context),
                        /* flags = */PendingFlags.DEFAULT or PendingIntent.FLAG_NO_CREATE
                    ) == null
                ) {
                    // Create the monitor intent
                    val monitorIntent = PendingIntent.getBroadcast(
                        /* context = */context,
                        /* requestCode = */43,
                        /* intent = */MonitorIntents.createMonitorIntent(context),
                        /* flags = */PendingFlags.DEFAULT or PendingIntent.FLAG_UPDATE_CURRENT
                    )

                    (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
                        ?: throw NullPointerException("AlarmManager was null")).let {
                        // Set the repeat and include current time
                        it.setRepeating(
                            /* type = */AlarmManager.RTC_WAKEUP,
                            /* triggerAtMillis = */System.currentTimeMillis(),
                            /* intervalMillis = */MONITOR_INTERVAL_MILLIS,
                            /* operation = */monitorIntent
                        )
                    }
                }

                // Make sure to get an accurate timestamp
                if (!TrustedTime.initialized) {
                    // When TrustedTime hasn't been initialized in this process, its state is
                    // restored from the preferences in context before the check runs.
                    TrustedTime.restoreFromPrefs(context)
                }

                // Execute the monitoring routine
                val result = goAsync()
                // goAsync keeps the broadcast alive after onReceive returns. doFinally runs
                // PendingRunnable, which is given this pending result, after either success or
                // error.
                val monitor = databaseMonitor
                // fromCallable defers the query until subscribe, and subscribeOn moves it onto
                // monitor.scheduler. The unchecked cast below assumes the callable yields a List
                // of StoredTicket.
                val query = Single.fromCallable(SyncQueryTask(2, monitor))
                    .subscribeOn(monitor.scheduler)

                // Finish the pending result once the routine is done
                @Suppress("UNCHECKED_CAST")
                query.map { tickets -> monitor.update(tickets as List<StoredTicket>) }
                    .doFinally(PendingRunnable(2, result))
                    .subscribe(
                        { changed -> logger.debug("Database monitor changed {} ticket statuses", changed) },
                        { error -> logger.error("Database monitor failed", error) }
                    )
            }
        }
    }

    /**
     * The alarm lookup, the alarm itself and sendMonitorBroadcast all build their intent here.
     * That way the explicit component and the "monitor" action match both the FLAG_NO_CREATE check
     * and the action onReceive handles.
     */
    object MonitorIntents {
        fun createMonitorIntent(context: Context): Intent {
            return Intent(context, DatabaseMonitorReceiver::class.java)
                .setAction("monitor")
        }
    }

    companion object {
        const val ZERO_FLAGS = 0

        /**
         * The alarm repeats every hour, which is 3,600,000 ms.
         */
        @JvmField
        val MONITOR_INTERVAL_MILLIS = Duration.standardHours(1).millis

        /**
         * This sends the monitor broadcast at once, which runs a check and schedules the alarm if
         * it is missing.
         */
        @JvmStatic
        fun sendMonitorBroadcast(context: Context) {
            context.sendBroadcast(MonitorIntents.createMonitorIntent(context))
        }
    }
}
