/*
 * Handles two kinds of broadcast for ticket notifications. A boot-completed or
 * "schedule_ticket_notifications" broadcast runs a batch ticket operation on the io scheduler and
 * keeps the receiver alive with goAsync until it ends. A "show_ticket_notification" broadcast
 * unwraps a TicketNotification from the intent and posts it on the "fara_notifications_tickets"
 * channel. That post is gated by the user's per-type preferences. The injected TicketSync and
 * DatasetPreferences are only usable after the injection call at the top of onReceive.
 */
package no.ralmelin.android.notification;

import util.Preconditions;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import javax.inject.Inject;

import flags.PendingFlags;

import androidx.core.app.NotificationCompat;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import androidx.core.content.ContextCompat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import prefs.DatasetPreferences;

import io.reactivex.internal.functions.Functions;

import app.ordersummary.ResultMapper;

import dagger.android.AndroidInjection;

import no.ralmelin.android.activity.TicketsActivity;
import no.welvador.android.R;

import model.ProductClass;

import sync.ArgKey;

import app.sync.BatchOperationCallable;
import app.sync.TicketSync;

import io.reactivex.schedulers.Schedulers;

import ya.FinishOnError;
import ya.FinishOnSuccess;
import ya.ShowNotification;
import notification.TicketNotification;

public final class TicketNotificationBroadcastReceiver extends BroadcastReceiver {

  public static final Logger logger =
      LoggerFactory.getLogger(TicketNotificationBroadcastReceiver.class);

  /**
   * Key under which the TicketNotification is stored inside the "wrapped" bundle extra of a show
   * broadcast.
   */
  public static final ArgKey ticketNotificationKey =
      new ArgKey("ticket_notification", 2);

  @Inject public TicketSync ticketRepository;

  @Inject public DatasetPreferences notificationSettings;

  @Override
  public void onReceive(Context context, Intent intent) {
    // Injection must happen before either branch reads ticketRepository or notificationSettings,
    // since both are only set here.
    AndroidInjection.inject(this, context);

    String action = intent.getAction();

    if ("android.intent.action.BOOT_COMPLETED".equals(action)
        || "schedule_ticket_notifications".equals(action)) {
      // goAsync lets the batch work outlive onReceive; the pending result is handed to both the
      // error and completion observers below, so each way the stream ends reaches it.
      final PendingResult asyncResult = goAsync();

      final Single scheduleNotificationAlarmsSingle = //
          Single.fromCallable(new BatchOperationCallable(0, ticketRepository, context));

      final Scheduler io = Schedulers.io();

      final Observable scheduleNotificationAlarms = //
          scheduleNotificationAlarmsSingle.subscribeOn(io).toObservable();

      // RxJava 2 four-argument subscribe: each mapped item goes to ShowNotification, an error to
      // FinishOnError, completion to FinishOnSuccess, and the subscription itself to a no-op
      // consumer.
      scheduleNotificationAlarms //
          .map(new ResultMapper(5)) //
          .subscribeOn(io) //
          .subscribe(new ShowNotification(context), new FinishOnError(asyncResult),
              new FinishOnSuccess(asyncResult), Functions.emptyConsumer());
    } else if ("show_ticket_notification".equals(action)) {

      // A missing "wrapped" bundle gives a null notification, so nothing is shown and the
      // broadcast is ignored.
      Bundle wrappedTicketNotification = intent.getBundleExtra("wrapped");

      final TicketNotification ticketNotification =
          (TicketNotification) (wrappedTicketNotification != null ? Preconditions.getState(
              wrappedTicketNotification, ticketNotificationKey) : null);

      if (ticketNotification != null) {

        final int color = ContextCompat.getColor(context, R.color.main);

        final NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {

          // Channels exist only from API 26; the channel is created once, when absent, and its id
          // must match the one passed to the builder below.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
              && notificationManager.getNotificationChannel(
              "fara_notifications_tickets") == null) {

            final String channelName = context.getString(R.string.item_tickets_view);

            final NotificationChannel notificationChannel =
                new NotificationChannel("fara_notifications_tickets", channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.setLightColor(color);
            notificationManager.createNotificationChannel(notificationChannel);
          }

          // Single and period tickets are shown only when their preference is on (true when never
          // set); every other type is always shown. For example, a STR_SINGLE ticket with
          // pref_notification_single false fails the first test, is not STR_PERIOD, and is
          // excluded by the last test, so it stays hidden.
          boolean showNotification = false;

          final ProductClass notificationType = ticketNotification.type;

          if (notificationType == ProductClass.STR_SINGLE &&
              notificationSettings.preferences.getBoolean(
                  notificationSettings.context.getString(R.string.pref_notification_single),
                  true)) {
            showNotification = true;

          } else if (notificationType == ProductClass.STR_PERIOD &&
              notificationSettings.preferences.getBoolean(
                  notificationSettings.context.getString(R.string.pref_notification_period),
                  true)) {
            showNotification = true;

          } else if (notificationType != ProductClass.STR_SINGLE &&
              notificationType != ProductClass.STR_PERIOD) {
            showNotification = true;
          }

          if (showNotification) {

            // The ticket id travels as "QRTicketID" so the opened activity can find the ticket;
            // NEW_TASK is needed because a receiver context has no task of its own.
            Intent ticketsActivityIntent =
                new Intent(context, TicketsActivity.class).putExtra("QRTicketID",
                    ticketNotification.ticketId).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            // Each ticket's own requestCode keeps its PendingIntent apart from other tickets'
            // ones. FLAG_CANCEL_CURRENT replaces an earlier one with the same code, so the current
            // extras are used.
            PendingIntent ticketsActivityPendingIntent =
                PendingIntent.getActivity(context, ticketNotification.requestCode,
                    ticketsActivityIntent, PendingFlags.DEFAULT | PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "fara_notifications_tickets");
            builder.setSmallIcon(ticketNotification.icon);
            builder.setContentTitle(ticketNotification.title);
            builder.setContentText(ticketNotification.text);
            // The light is on: 1000 ms on, 2000 ms off in the main colour.
            builder.setLights(color, 1000, 2000);
            builder.setContentIntent(ticketsActivityPendingIntent);
            builder.setWhen(System.currentTimeMillis());
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            // Auto-cancel removes the notification once the user taps it.
            builder.setAutoCancel(true);

            // The ticket id is the tag and 100 the id, so a second notification for the same
            // ticket replaces the first. Different tickets each keep their own entry.
            notificationManager.notify(ticketNotification.ticketId, 100, builder.build());
          }
        }
      }
    }
  }
}
