/*
 * Follows a ticket's notifications once the app picks up a ticket bought through the API in setup.
 * The app stores the ticket in its content provider and schedules an alarm ten minutes before the
 * stored end time. When the alarm fires, a notice appears that opens the ticket. A refund on the
 * server, seen when the ticket is opened, marks the stored row refunded and posts a refund notice.
 * Helpers find the scheduled alarm by its intent action, the posted notification by order id and
 * id 100, and one stored column by order id.
 */
package no.ralmelin.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;

import api.TicketingApi;
import app.main.BaseApplication;
import model.OrderRequest;
import model.OrderResponse;
import model.ProviderUris;
import model.TicketContract;
import no.ralmelin.android.activity.DataGrafikkActivity;
import no.ralmelin.android.activity.TicketsActivity;
import no.ralmelin.android.utils.TrustedTime;
import profile.MobileProfile;
import salesserver.SalesServer;
import testing.AppRunner;
import testing.AppSettings;
import testing.Customers;
import testing.Phone;

/** A bought ticket's notifications: scheduled when the app stores it, shown by the alarm, and on a refund. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TicketNotificationBroadcastReceiverTest {
    private SalesServer server;
    private Application app;
    private OrderResponse bought;

    @Before
    public void startServerThenApp() throws Exception {
        // The server and settings come before getApplication, which under lazy loading creates the
        // application.
        server = SalesServer.start(0);
        AppSettings.pointAppAt(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        TicketingApi api = ((BaseApplication) app).profileStore.api;
        MobileProfile profile = Customers.signUp(app, api, server, "91000041", "secret-pass");
        // Bought on another phone, by invoice: one adult in zone 1, valid for 90 minutes.
        OrderRequest order = new OrderRequest();
        order.paymentMethod = 3;
        order.productMedium = 1;
        order.products = List.of(Map.of("productId", 101, "count", 1));
        order.fromZone = 1;
        order.toZone = 1;
        // The ticket is bought straight through the API before the app launches, so the app learns
        // of it from the server after launch.
        bought = api.createSingleTicketOrder(profile.customerId, "secret-pass", "welvador", order, null).blockingGet();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ShadowAlarmManager.ScheduledAlarm notificationAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Alarms are told apart by the action of the intent in their pending intent; null
            // means none is scheduled yet.
            if ("show_ticket_notification".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private Notification notification() {
        // The notification is posted with the order id as its tag and 100 as its id.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(bought.orderId, 100);
    }

    private String stored(String column) {
        try (Cursor ticket = app.getContentResolver().query(TicketContract.contentUri("no.welvador.android.provider"),
                new String[]{column}, "orderId=?", new String[]{bought.orderId}, null)) {
            // Returns null when no row matches, as before the ticket is stored; try-with-resources
            // closes the cursor.
            return ticket.moveToFirst() ? ticket.getString(0) : null;
        }
    }

    @Test
    public void aStoredTicketsNotificationComesTenMinutesBeforeItsEndAndOpensIt() throws Exception {
        Phone phone = Phone.launch();
        phone.runUntilShown(DataGrafikkActivity.class);
        // The ticket may be stored before the product data set: its notice names it once that is down.
        phone.runUntil(() -> notificationAlarm() != null && "Enkeltbillett".equals(ProviderUris.nameOf(app.getContentResolver(),
                "no.welvador.android.provider", "10")), 20);
        // One more step lets work still queued after the condition run before the alarm is read.
        phone.run(1);
        ShadowAlarmManager.ScheduledAlarm alarm = notificationAlarm();
        // The trigger time is validTo minus 600000 ms, so a ticket valid until 12:30:00 rings at
        // 12:20:00.
        assertEquals(TrustedTime.formatter.parseMillis(stored("validTo")) - 10 * 60_000, alarm.triggerAtTime);

        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        phone.runUntil(() -> notification() != null, 5);
        assertEquals("Your ticket expires soon", notification().extras.getString(Notification.EXTRA_TITLE));
        // The text starts with the product name looked up above.
        assertTrue(notification().extras.getString(Notification.EXTRA_TEXT).startsWith("Enkeltbillett is valid until "));

        notification().contentIntent.send();
        TicketsActivity ticket = phone.runUntilShown(TicketsActivity.class);
        // The notice opens the ticket screen for this order, passing the order id as QRTicketID.
        assertEquals(bought.orderId, ticket.getIntent().getStringExtra("QRTicketID"));
    }

    @Test
    public void aRefundedTicketIsMarkedRefundedWithItsNotification() throws Exception {
        Phone phone = Phone.launch();
        DataGrafikkActivity main = phone.runUntilShown(DataGrafikkActivity.class);
        // The ticket must be stored as active before the refund, so the app sees a change of
        // status.
        phone.runUntil(() -> "ACTIVE".equals(stored("status")), 20);
        server.refundOrder(bought.orderId);

        // Opening the ticket from My tickets updates the tickets.
        main.tabLayout.getTabAt(1).select();
        // Tab 1 holds the ticket list, and the check waits until the list exists with the one
        // ticket in it.
        phone.runUntil(() -> main.findViewById(android.R.id.list) != null
                && ((ListView) main.findViewById(android.R.id.list)).getCount() == 1, 20);
        ListView tickets = main.findViewById(android.R.id.list);
        tickets.performItemClick(null, 0, tickets.getItemIdAtPosition(0));
        // The refund notice appears once opening the ticket has fetched the new status.
        phone.runUntil(() -> notification() != null, 20);
        assertEquals("REFUNDED", stored("status"));
        assertEquals("Ticket refunded", notification().extras.getString(Notification.EXTRA_TITLE));
    }
}
