/*
 * Pairs a TicketingApi client with the DatasetPreferences that VersionInfoWriter writes version
 * details into.
 */
package app.sync;

import api.TicketingApi;
import prefs.DatasetPreferences;

public final class VersionStore {

    public final TicketingApi client;

    public final DatasetPreferences settings;

    public VersionStore(final TicketingApi client, final DatasetPreferences settings) {
        this.client = client;
        this.settings = settings;
    }

}
