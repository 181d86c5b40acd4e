package model;

import android.net.Uri;

import provider.ProviderContract;

/** Contract of PTAZoneTable, the fare zones (zoneId, name). */
public class ZonesDataset {

    public static final String TABLE = "PTAZoneTable";

    /**
     * Table URI of PTAZoneTable under the given provider authority.
     */
    public static Uri contentUri(String authority) {
        return ProviderContract.getContentUri(authority, TABLE);
    }
}
