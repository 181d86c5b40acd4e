package provider;

import android.net.Uri;

/**
 * Contract of StopMappingTable, the agency stop mappings (agencyID, resRobotID, mappedID). A query
 * joins each mapping to its stop in PTAStopTable (mappedID = stopId; a left join: the stop's columns
 * are null while it is not stored), so the stop's columns can be
 * read with the mapping's resRobotID; a "limit" query parameter caps the rows.
 */
public final class StopContract {

    /**
     * This table name is the URI's only path segment.
     */
    public static final String TABLE = "StopMappingTable";

    private StopContract() {
    }

    public static Uri getContentUri(String authority) {
        return ProviderContract.getContentUri(authority, TABLE);
    }

    /**
     * The same URI as getContentUri.
     */
    public static Uri buildUri(String authority) {
        return getContentUri(authority);
    }
}
