package time;

import app.main.BaseApplication;
import no.ralmelin.android.utils.TrustedTime;
import prefs.DatasetPreferences;

/**
 * Takes a trusted-time reading, which moves a device clock change since the last
 * reading into the offset, and saves the time base so that it survives a restart.
 */
public final class TimeUpdater implements Runnable {

    @Override
    public void run() {
        // Read first, so the bases and offset saved next include this reading.
        TrustedTime.currentTrustedMillis();
        DatasetPreferences.w(BaseApplication.instance, TrustedTime.wallBaseMillis, TrustedTime.realtimeBaseMillis,
                TrustedTime.offsetMillis);
    }
}
