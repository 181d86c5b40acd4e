package app.stopmonitoring;

import android.database.Cursor;
import android.util.Pair;

import io.reactivex.functions.Function;

import java.io.IOException;
import java.io.Serializable;


/**
 * Kind 0 queries the stop by its primary id on each tick; any other kind turns a name lookup
 * cursor into a MonitoredStop.
 */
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
    public final Object apply(Object obj) throws IOException {
        switch (kind) {
            case 0:
                var stopRepository = (StopRepository) first;
                var monitoredStop = (MonitoredStop) second;
                var tick = (Long) obj;
                String str = stopRepository.stopTable;
                int primaryStopId = monitoredStop.getPrimaryStopId();
                return stopRepository.stopDao.queryStop(str, primaryStopId).singleOrError();
            default:
                String str2 = (String) first;
                var num = (Integer) second;
                var cursor = (Cursor) obj;
                if (cursor.moveToFirst()) {
                    // favorite counts as true only when it is exactly 1.
                    Boolean valueOf = cursor.getInt(cursor.getColumnIndexOrThrow("favorite")) == 1;
                    int columnIndexOrThrow = cursor.getColumnIndexOrThrow("stopId");
                    Integer valueOf2 = cursor.getInt(columnIndexOrThrow);
                    Integer secondStopId;
                    // At most two rows are used: the first gives the primary id, the second, if
                    // there is one, gives the paired id; any further rows are ignored.
                    if (cursor.getCount() > 1) {
                        cursor.moveToNext();
                        secondStopId = cursor.getInt(columnIndexOrThrow);
                    } else {
                        secondStopId = null;
                    }
                    return new MonitoredStop(new Pair<>(valueOf2, secondStopId), num, str2, valueOf);
                }
                // An empty cursor makes the stream fail, so subscribers see an error and not a
                // null stop.
                throw new IOException("No stops with name " + str2 + " and zone " + num);
        }
    }
}
