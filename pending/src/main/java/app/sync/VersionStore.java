package app.sync;

import app.network.ApiClient;
import prefs.DatasetPreferences;

/**
 * Groups the client with the dataset preferences; VersionInfoWriter writes through
 * settings.preferences.
 */
public final class VersionStore {

    public final ApiClient client;

    public final DatasetPreferences settings;

    public VersionStore(final ApiClient client, final DatasetPreferences settings) {
        this.client = client;
        this.settings = settings;
    }

}
