package no.ralmelin.android.activity;

/** Whether the platform has the NFC API (API 10 and later: always on supported devices). */
public final class DateTimeUtils {
    private DateTimeUtils() {
    }

    public static boolean isNfcAvailable() {
        // GINGERBREAD_MR1 is API 10; from that level on this is always true.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1;
    }
}
