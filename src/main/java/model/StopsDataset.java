package model;

import android.net.Uri;

import provider.ProviderContract;

/**
 * Contract of PTAStopTable, the stops: a query joins each stop with its zone (PTAZoneTable, by
 * zoneId) for the zone name. PTARecentStopsTable answers the same projection: its query joins
 * each recent pick with its stop and zone and yields one row per stop.
 */
public class StopsDataset {

    public static final class Table {

        public static final String TABLE = "PTAStopTable";

        public static final String FAVORITE = "favorite";

        /** Columns of a stop row: stopId, stopName, zoneId, zoneName, favorite. */
        public static final String[] PROJECTION = {
                "PTAStopTable._id AS _id",
                "PTAStopTable.stopId AS stopId",
                "PTAStopTable.name AS stopName",
                "PTAStopTable.zoneId AS zoneId",
                "PTAZoneTable.name AS zoneName",
                "PTAStopTable.favorite AS favorite"
        };

        private Table() {
        }

        public static Uri contentUri(String authority) {
            return ProviderContract.getContentUri(authority, TABLE);
        }

        public static Uri stopsUri(String authority) {
            return contentUri(authority);
        }

        public static Uri stopsWithZonesUri(String authority) {
            return contentUri(authority);
        }

        public static Uri locationUri(String authority) {
            return contentUri(authority);
        }

        public static Uri build(String authority) {
            return contentUri(authority);
        }
    }
}
