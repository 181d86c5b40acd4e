package no.ralmelin.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class TrustedTimeTest {
    private static final long HOUR = 3_600_000L;
    private Context context;

    /**
     * TrustedTime keeps its base in static fields that outlive a test, so they are cleared before
     * each one.
     */
    @Before
    public void forgetBase() {
        context = RuntimeEnvironment.getApplication();
        TrustedTime.wallBaseMillis = null;
        TrustedTime.realtimeBaseMillis = null;
        TrustedTime.offsetMillis = null;
        TrustedTime.initialized = false;
    }

    @Test
    public void serverTimeSurvivesARestart() {
        long server = System.currentTimeMillis() + 5 * HOUR;
        TrustedTime.setTrustedTime(context, server);
        // The shutdown broadcast saves the base to preferences. Clearing the statics then acts as
        // a process restart.
        new TrustedTime.BootBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_SHUTDOWN));
        forgetBase();

        TrustedTime.restoreFromPrefs(context);

        assertTrue(TrustedTime.initialized);
        // The 1000 ms tolerance covers the time spent between the calls.
        assertEquals(server, TrustedTime.currentTrustedMillis(), 1000);
    }

    @Test
    public void wallClockChangeIsNotCounted() {
        TrustedTime.setTrustedTime(context, System.currentTimeMillis());
        long trustedAtBase = TrustedTime.currentTrustedMillis();
        // Seen from the base, the wall clock has moved an hour further than elapsed realtime:
        // trusted time follows realtime only, and the change is counted once.
        TrustedTime.wallBaseMillis -= HOUR;

        assertEquals(trustedAtBase - HOUR, TrustedTime.currentTrustedMillis(), 1000);
        // Read a second time: the hour must not be subtracted again.
        assertEquals(trustedAtBase - HOUR, TrustedTime.currentTrustedMillis(), 1000);
    }

    @Test
    public void clockSetBackAcrossARebootKeepsTrustedTime() {
        long now = System.currentTimeMillis();
        // Saved before a reboot: the wall clock then read an hour later than it does now, and
        // realtime was further on than it is after the reboot.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("OfflineLastMillis", now + HOUR)
                .putLong("OfflineLastRealtime", SystemClock.elapsedRealtime() + HOUR)
                .putLong("OfflineLastOffset", 0L)
                .commit();

        TrustedTime.restoreFromPrefs(context);

        // Realtime below the saved value means a reboot, so no elapsed time is added. The saved
        // wall time holds rather than falling back to the earlier device clock.
        assertEquals(now + HOUR, TrustedTime.currentTrustedMillis(), 1000);
    }

    @Test
    public void missingBaseFallsBackToTheDeviceClock() {
        // With no preferences and no base, the device clock is used.
        TrustedTime.restoreFromPrefs(context);

        assertEquals(System.currentTimeMillis(), TrustedTime.currentTrustedMillis(), 1000);
    }
}
