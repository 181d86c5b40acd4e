package no.ralmelin.android.database;

import android.content.Context;

import i1.n_2;

import java.util.ArrayList;

import persistence.PreloadCallback;
import persistence.PushMessageDao;
import persistence.SchemaCallback;

public abstract class FaraDatabase extends n_2 {

    public static FaraDatabase instance;

    /**
     * Lazily builds one shared database for the process; synchronized so concurrent first calls
     * cannot create two instances. Later calls ignore the context passed.
     */
    public static synchronized FaraDatabase getInstance(final Context context) {
        if (instance == null) {

            n_2.a_2<FaraDatabase> builder = new n_2.a_2<>(context);
            PreloadCallback preloadCallback = new PreloadCallback(context);
            // The callback list may not exist yet, so it is created before each add; preload is
            // added before schema.
            if (builder.d == null) {
                builder.d = new ArrayList<>();
            }
            builder.d.add(preloadCallback);
            SchemaCallback schemaCallback = new SchemaCallback(context);
            if (builder.d == null) {
                builder.d = new ArrayList<>();
            }
            builder.d.add(schemaCallback);

            instance = (FaraDatabase) builder.a();
        }
        return instance;
    }

    public abstract PushMessageDao pushMessageDao();

}
