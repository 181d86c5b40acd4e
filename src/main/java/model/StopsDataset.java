package model;

import android.database.Cursor;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import provider.ProviderContract;

/**
 * Contract of PTAStopTable, the stops: a query joins each stop with its zone (PTAZoneTable, by
 * zoneId) for the zone name. PTARecentStopsTable answers the same projection: its query joins
 * each recent pick with its stop and zone and yields one row per stop.
 */
public class StopsDataset {

    /** The stop id of a row (the stop picker's mode 3 result). */
    public int stopId;

    /** The stop ids of a comma-separated id list column (valid_arrival_stops); none for null. */
    public static List<Integer> readStops(Cursor cursor, int column) {
        List<Integer> ids = new ArrayList<>();
        String value = cursor.getString(column);
        // Spaces around ids and empty items are dropped: "12, 15,,20" gives [12, 15, 20]. A
        // non-numeric item throws NumberFormatException.
        if (value != null) {
            for (String id : value.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(Integer.valueOf(id.trim()));
                }
            }
        }
        return ids;
    }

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

        /**
         * A "distance" column: the squared distance in degrees from the given position, with the
         * longitude difference scaled by the cosine of its latitude; smaller is nearer.
         */
        public static String distanceColumn(LatLng latLng) {
            // Scaling by the squared cosine makes longitude comparable with latitude. At latitude
            // 60 it is 0.25, so a degree of longitude counts a quarter as much. The value orders
            // stops by nearness; it is not a distance in metres.
            double cos = Math.cos(Math.toRadians(latLng.latitude));
            // Each coordinate sits in parentheses so a negative one does not follow a minus
            // directly. latitude--33.9 would start an SQL comment; latitude-(-33.9) does not.
            return "((PTAStopTable.latitude-(" + latLng.latitude + "))*(PTAStopTable.latitude-(" + latLng.latitude
                    + "))+(PTAStopTable.longitude-(" + latLng.longitude + "))*(PTAStopTable.longitude-("
                    + latLng.longitude + "))*" + (cos * cos) + ") AS distance";
        }

        public static Uri build(String authority) {
            return contentUri(authority);
        }
    }
}
