package persistence;

import android.content.Context;

import androidx.room.RoomDatabase;

/**
 * Callback that FaraDatabase registers on its builder; the code gives it no work beyond Room's
 * defaults.
 */
public final class PreloadCallback extends RoomDatabase.Callback {
    /**
     * The context stays reachable for as long as this callback is.
     */
    public final Context context;

    public PreloadCallback(Context context) {
        this.context = context;
    }
}
