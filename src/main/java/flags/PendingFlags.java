package flags;

import android.app.PendingIntent;
import android.os.Build;

/** The flags every PendingIntent of the app carries: immutable where the platform has it. */
public final class PendingFlags {

    /**
     * FLAG_IMMUTABLE exists from API 23 (M); older versions get no flag at all.
     */
    public static final int DEFAULT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;

    private PendingFlags() {
    }
}
