/*
 * Holds one lazily built Room database stored in the file fara.db and hands out its push message
 * DAO. Callers go through getInstance, which registers the preload callback and then the schema
 * callback on the builder before the first build.
 */
package no.ralmelin.android.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import persistence.PreloadCallback;
import persistence.PushMessageDao;
import persistence.SchemaCallback;

public abstract class FaraDatabase extends RoomDatabase {

    public static final String DATABASE_NAME = "fara.db";

    public static FaraDatabase instance;

    /**
     * Synchronized so that concurrent first calls build only one database; once built, later calls
     * return the cached instance and ignore the context they pass.
     */
    public static synchronized FaraDatabase getInstance(final Context context) {
        if (instance == null) {

            RoomDatabase.Builder<FaraDatabase> builder = Room.databaseBuilder(context, FaraDatabase.class, DATABASE_NAME);
            PreloadCallback preloadCallback = new PreloadCallback(context);
            // Preload is added before schema.
            builder.addCallback(preloadCallback);
            SchemaCallback schemaCallback = new SchemaCallback(context);
            builder.addCallback(schemaCallback);

            instance = builder.build();
        }
        return instance;
    }

    public abstract PushMessageDao pushMessageDao();

}
