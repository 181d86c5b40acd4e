package broadcast;

import android.app.Application;
import android.content.Intent;

import prefs.DatasetPreferences;

/**
 * Sends the app's error broadcasts (e.g. "no.ralmelin.android.ERROR_BROADCAST" for an
 * outdated or deprecated client) to the app's own receivers, with the error as the "error" extra.
 */
public final class EventBus {

    public static final String EXTRA_ERROR = "error";

    public final Application application;

    /** The preferences are not needed to send. */
    public EventBus(Application application, DatasetPreferences preferences) {
        this.application = application;
    }

    public void broadcast(String action, Throwable error) {
        // Setting the package keeps the broadcast inside this app, so only its own receivers get
        // the error, whatever the action string.
        Intent intent = new Intent(action).setPackage(application.getPackageName());
        intent.putExtra(EXTRA_ERROR, error);
        application.sendBroadcast(intent);
    }
}
