package table;

/**
 * Contract of PTAZoneTable (zoneId, name): the columns read from a zone row, also through
 * PTARecentZonesTable, whose query joins the zone of each recent pick. Zones carry no favorite
 * flag; the projection reads it as 0 so zone rows answer the same "favorite" column as stop rows.
 */
public final class ZoneTable {

    /**
     * Each column is table-qualified and aliased, so the recent-zones join keeps these bare names
     * without an ambiguous _id.
     */
    public static final String[] PROJECTION = {
            "PTAZoneTable._id AS _id",
            "PTAZoneTable.zoneId AS zoneId",
            "PTAZoneTable.name AS name",
            "0 AS favorite"
    };

    private ZoneTable() {
    }
}
