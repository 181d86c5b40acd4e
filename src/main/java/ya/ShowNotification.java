package ya;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import flags.PendingFlags;
import io.reactivex.functions.Consumer;
import no.ralmelin.android.notification.TicketNotificationBroadcastReceiver;
import notification.TicketNotification;

/**
 * Schedules the stored tickets' notifications (what TicketSync.parse makes of them):
 * an alarm each at its time, which sends show_ticket_notification with the notification in the
 * bundle "wrapped" to TicketNotificationBroadcastReceiver. An alarm of the same request code is
 * replaced.
 */
public final class ShowNotification implements Consumer<List<TicketNotification>> {

    public final Context context;

    public ShowNotification(Context context) {
        this.context = context;
    }

    @Override
    public void accept(List<TicketNotification> notifications) {
        // An empty list schedules nothing.
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (TicketNotification notification : notifications) {
            // The notification sits in a nested bundle. The receiver must first read "wrapped",
            // then the key inside it.
            Bundle wrapped = new Bundle();
            wrapped.putSerializable(TicketNotificationBroadcastReceiver.ticketNotificationKey.key, notification);
            Intent show = new Intent(context, TicketNotificationBroadcastReceiver.class)
                    .setAction("show_ticket_notification")
                    .putExtra("wrapped", wrapped);
            // RTC_WAKEUP: time is wall-clock milliseconds since the epoch, and the alarm wakes the
            // device. From API 19, set() may be delivered late.
            alarms.set(AlarmManager.RTC_WAKEUP, notification.time, PendingIntent.getBroadcast(context,
                    notification.requestCode, show, PendingFlags.DEFAULT | PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }
}
