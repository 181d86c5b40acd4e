package persistence;

import android.content.Context;

import androidx.room.RoomDatabase;

/**
 * Callback that FaraDatabase registers on its builder; the code gives it no work beyond Room's
 * defaults.
 */
public final class SchemaCallback extends RoomDatabase.Callback {
    public final Context context;

    /**
     * The callback keeps the given context as long as it lives itself.
     */
    public SchemaCallback(Context context) {
        this.context = context;
    }
}
