/*
 * Turns a cursor of stop rows into a map from each stop id to the list that StopsDataset.readStops
 * decodes from that row's valid_arrival_stops column, closing the cursor even when reading fails.
 */
package app.main2;

import android.database.Cursor;

import java.util.HashMap;
import java.util.List;

import model.StopsDataset;
import io.reactivex.functions.Function;

// Reads the valid arrival stops of every stop in the cursor and closes the cursor.
public final class ArrivalStopsMapper implements Function<Object, Object> {

    @Override
    public Object apply(Object input) {
        Cursor cursor = (Cursor) input;
        HashMap<Integer, List<Integer>> arrivalStops = new HashMap<>();
        try {
            int stopIdColumn = cursor.getColumnIndexOrThrow("stopId"),
                    arrivalStopsColumn = cursor.getColumnIndexOrThrow("valid_arrival_stops");
            // An empty cursor makes moveToFirst return false, so the map comes back empty; a
            // repeated stop id keeps the list of its last row.
            for (boolean notEmpty = cursor.moveToFirst(); notEmpty; notEmpty = cursor.moveToNext()) {
                arrivalStops.put(cursor.getInt(stopIdColumn), StopsDataset.readStops(cursor, arrivalStopsColumn));
            }
        } finally {
            cursor.close();
        }
        return arrivalStops;
    }
}
