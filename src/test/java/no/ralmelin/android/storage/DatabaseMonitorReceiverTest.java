/*
 * Inserts six tickets with set statuses and validity windows around the trusted time, then sends
 * the monitor broadcast. It checks both the hourly repeating alarm the broadcast schedules and the
 * statuses the monitor writes back.
 */
package no.ralmelin.android.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import model.TicketContract;
import no.ralmelin.android.utils.TrustedTime;

/** The database monitor on its broadcast: the hourly alarm, and ticket statuses set by the trusted time. */
@RunWith(AppRunner.class)
public class DatabaseMonitorReceiverTest {
    private static final String AUTHORITY = "no.welvador.android.provider";
    /**
     * The field is set per test instance, so each test gets the application Robolectric set up for
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void ticket(TicketContract.Status status, DateTime validFrom, DateTime validTo) {
        ContentValues values = new ContentValues();
        values.put("status", status.name());
        values.put("validFrom", TrustedTime.formatter.print(validFrom));
        values.put("validTo", TrustedTime.formatter.print(validTo));
        // An hour before validity start gives every inserted row a download time.
        values.put("downloadTime", TrustedTime.formatter.print(validFrom.minusHours(1)));
        app.getContentResolver().insert(TicketContract.contentUri(AUTHORITY), values);
    }

    private List<String> statuses() {
        List<String> statuses = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(TicketContract.contentUri(AUTHORITY),
                new String[]{"status"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                statuses.add(cursor.getString(0));
            }
        }
        return statuses;
    }

    @Test
    public void setsItsAlarmAndMovesTicketsOnByTheTrustedTime() throws Exception {
        // Every window below is measured from the trusted time, the clock the class comment says
        // sets the statuses.
        DateTime now = TrustedTime.currentDateTime();
        ticket(TicketContract.Status.ACTIVE, now.minusDays(2), now.minusDays(1));
        ticket(TicketContract.Status.DELAYED_ACTIVATION, now.minusHours(1), now.plusHours(1));
        ticket(TicketContract.Status.INACTIVE, now.plusHours(1), now.plusHours(2));
        ticket(TicketContract.Status.DELAYED_ACTIVATION, now.minusDays(2), now.minusDays(1));
        ticket(TicketContract.Status.INACTIVE, now.minusHours(1), now.plusHours(1));
        ticket(TicketContract.Status.REFUNDED, now.minusDays(2), now.minusDays(1));

        DatabaseMonitorReceiver.sendMonitorBroadcast(app);
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 3,600,000 ms is one hour between alarm repeats.
        assertEquals(3_600_000L, alarm.getIntervalMs());
        assertEquals(43, shadowOf(alarm.operation).getRequestCode());
        assertEquals("monitor", shadowOf(alarm.operation).getSavedIntent().getAction());

        // In insert order: the past ACTIVE ticket expires, the current DELAYED_ACTIVATION one
        // becomes ACTIVE, and the future INACTIVE one stays. The past DELAYED_ACTIVATION one
        // becomes DELAYED_ACTIVATION_EXPIRED, the current INACTIVE one becomes ACTIVE, and
        // REFUNDED stays.
        List<String> expected = List.of("EXPIRED", "ACTIVE", "INACTIVE", "DELAYED_ACTIVATION_EXPIRED", "ACTIVE",
                "REFUNDED");
        // The routine runs off the main thread.
        for (int i = 0; i < 100 && !statuses().equals(expected); i++) {
            Thread.sleep(50);
        }
        // The loop above polls up to 100 times at 50 ms, about five seconds, so this assertion
        // shows the difference if the statuses never settle.
        assertEquals(expected, statuses());
    }
}
