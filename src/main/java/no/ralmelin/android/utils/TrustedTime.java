package no.ralmelin.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import prefs.DatasetPreferences;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Helper class to get trusted time
 *
 */
public final class TrustedTime {

    /**
     * Both formatters print in UTC with the US locale, so their output does not depend on the
     * device's zone or language.
     */
    public static final Logger log = LoggerFactory.getLogger(TrustedTime.class);

    public static final DateTimeFormatter formatter =
            DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale.US).withZoneUTC();
    public static final DateTimeFormatter isoFormatter =
            ISODateTimeFormat.dateTime().withLocale(Locale.US).withZone(DateTimeZone.UTC);

    /**
     * The trusted time is System.currentTimeMillis() plus offsetMillis. The two bases are device
     * clock readings taken together, so a jump in the wall clock shows up against elapsed
     * realtime. All three are null until set.
     */
    public static Long wallBaseMillis;
    public static Long realtimeBaseMillis;
    public static Long offsetMillis;
    public static boolean synced = false;
    public static DateTimeZone zone;
    public static boolean initialized = false;

    /**
     * Current known time based on real time or adjusted "offline" time. Even if the user changes
     * the device clock this method will return a correct value.
     *
     * @return time synchronized with server time, or offline time.
     */
    public static synchronized long currentTrustedMillis() {
        // If any part of the base is missing, start again from the device clock with zero offset
        // and mark the time unsynced.
        if (wallBaseMillis == null || realtimeBaseMillis == null || offsetMillis == null) {
            synced = false;
            resetBaseline();
        } else {
            long wall = System.currentTimeMillis() - wallBaseMillis;
            long realtime = SystemClock.elapsedRealtime() - realtimeBaseMillis;
            // Example: 60 000 ms of realtime passed, but the wall clock moved 3 660 000 ms because
            // it was set one hour forward. Drift is -3 600 000, so the offset drops by an hour and
            // the returned time still advances only 60 000 ms.
            long drift = realtime - wall;
            // The wall clock moved differently from realtime, so it was changed: move the offset along.
            if (Math.abs(drift) > 1000) {
                long newOffset = offsetMillis + drift;
                long newCurrentTrustedMillis = System.currentTimeMillis() + newOffset;
                isoFormatter.print(newCurrentTrustedMillis);
                offsetMillis = newOffset;
            }
            // Both bases move to this call's readings, so the next call measures drift only since
            // now and no change is counted twice.
            wallBaseMillis += wall;
            realtimeBaseMillis += realtime;
        }
        return System.currentTimeMillis() + offsetMillis;
    }

    /**
     * The DateTime uses the default time zone, not UTC.
     */
    public static DateTime currentDateTime() {
        return new DateTime(currentTrustedMillis());
    }

    /**
     * Resets the time base to the current device clocks with no offset.
     */
    public static void resetBaseline() {
        wallBaseMillis = System.currentTimeMillis();
        realtimeBaseMillis = SystemClock.elapsedRealtime();
        offsetMillis = 0L;
    }

    /**
     * Loads the time base saved under three preference keys. All three must exist, or the baseline
     * is reset. Marks the class initialized in both cases.
     */
    public static void restoreFromPrefs(Context context) {
        // Restored time is not synced with a trusted source.
        synced = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("OfflineLastMillis")
                && prefs.contains("OfflineLastRealtime")
                && prefs.contains("OfflineLastOffset")) {
            SharedPreferences storedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            long[] params = {storedPrefs.getLong("OfflineLastMillis", 0L),
                    storedPrefs.getLong("OfflineLastRealtime", 0L),
                    storedPrefs.getLong("OfflineLastOffset", 0L)};
            wallBaseMillis = params[0];
            realtimeBaseMillis = params[1];
            offsetMillis = params[2];

            /*
             * If the stored realtime base is after the current realtime, realtime was reset
             * (usually by a boot), so the stored base cannot be used as it is.
             */
            if (SystemClock.elapsedRealtime() < realtimeBaseMillis) {
                long now = System.currentTimeMillis();
                // A saved wall base later than the device clock means the clock went backwards
                // across the restart. The gap is added to the offset so trusted time does not go
                // back. For example, saved 1 000 000 and now 400 000 adds 600 000. A forward jump
                // adds nothing.
                if (wallBaseMillis > now) {
                    offsetMillis += (wallBaseMillis - now);
                }
                // Reset base time to current time.
                wallBaseMillis = System.currentTimeMillis();
                realtimeBaseMillis = SystemClock.elapsedRealtime();
                // And write it
                DatasetPreferences.w(context, wallBaseMillis, realtimeBaseMillis, offsetMillis);
            }
            isoFormatter.print(currentDateTime());
        } else {
            resetBaseline();
        }
        initialized = true;
    }

    /**
     * Takes trustedTimeMillis as the current time. The offset is its distance from the device
     * clock, so server 10 000 and device 9 400 give an offset of 600. The base is saved and marked
     * synced.
     */
    public static void setTrustedTime(Context context, long trustedTimeMillis) {
        long wallBase = System.currentTimeMillis();
        long realtimeBase = SystemClock.elapsedRealtime();
        long calculatedOffset = trustedTimeMillis - wallBase;
        // The three fields are written together under the class lock, which currentTrustedMillis
        // takes too.
        synchronized (TrustedTime.class) {
            wallBaseMillis = wallBase;
            realtimeBaseMillis = realtimeBase;
            offsetMillis = calculatedOffset;

            DatasetPreferences.w(context, wallBaseMillis, realtimeBaseMillis, offsetMillis);
            synced = true;
        }
        if (log.isDebugEnabled()) {
            isoFormatter.print(currentDateTime());
        }
    }

    /**
     * Saves the current time base on ACTION_SHUTDOWN and on the QUICKBOOT_POWEROFF action so
     * restoreFromPrefs can use it later.
     */
    public static class BootBroadcastReceiver extends BroadcastReceiver {
        public static final Logger log = LoggerFactory.getLogger(BootBroadcastReceiver.class);

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Store the time base on shutdowns so it can be restored on the next start.
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                // Nothing to store on boot.
            } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction()) || "android.intent.action.QUICKBOOT_POWEROFF".equals(intent.getAction())) {
                // Nothing is saved if the base was never set.
                if (wallBaseMillis != null && realtimeBaseMillis != null && offsetMillis != null) {
                    DatasetPreferences.w(context, wallBaseMillis, realtimeBaseMillis, offsetMillis);
                }
            }
        }
    }

}
