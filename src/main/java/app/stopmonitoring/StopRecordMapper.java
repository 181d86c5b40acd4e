/*
 * Maps stream values for stop lookups, with the fields meaning different things per kind. Kind 0
 * holds a StopRepository and a MonitoredStop; it ignores the incoming tick and returns a fresh DAO
 * query for the stop's primary id. Other kinds hold a name and a zone id and read the cursor from
 * the name query into a MonitoredStop.
 */
package app.stopmonitoring;

import android.database.Cursor;
import android.util.Pair;

import io.reactivex.functions.Function;

import java.io.IOException;
import java.io.Serializable;


public final class StopRecordMapper implements Function {
    public final int kind;
    public final Object first;
    public final Serializable second;

    public StopRecordMapper(Object first, Serializable second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object apply(Object input) throws IOException {
        switch (kind) {
            case 0:
                var stopRepository = (StopRepository) first;
                var monitoredStop = (MonitoredStop) second;
                // The tick value is unused, so each emission simply triggers a new query.
                var tick = (Long) input;
                String stopTable = stopRepository.stopTable;
                int primaryStopId = monitoredStop.getPrimaryStopId();
                return stopRepository.stopDao.queryStop(stopTable, primaryStopId).singleOrError();
            default:
                String name = (String) first;
                var zoneId = (Integer) second;
                var cursor = (Cursor) input;
                // The first row gives the favourite flag and the first stop id, and a second row,
                // if present, gives the second id; any further rows are ignored. For example, rows
                // with stopId 10 and 11 give Pair(10, 11), and a single row gives Pair(10, null).
                if (cursor.moveToFirst()) {
                    // Only the value 1 counts as favourite; any other value gives false.
                    Boolean favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favorite")) == 1;
                    int stopIdColumn = cursor.getColumnIndexOrThrow("stopId");
                    Integer firstStopId = cursor.getInt(stopIdColumn);
                    Integer secondStopId;
                    if (cursor.getCount() > 1) {
                        cursor.moveToNext();
                        secondStopId = cursor.getInt(stopIdColumn);
                    } else {
                        secondStopId = null;
                    }
                    return new MonitoredStop(new Pair<>(firstStopId, secondStopId), zoneId, name, favorite);
                }
                // An empty cursor fails the stream with this IOException.
                throw new IOException("No stops with name " + name + " and zone " + zoneId);
        }
    }
}
