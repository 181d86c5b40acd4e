package app.main2;

import android.database.Cursor;

import java.util.HashMap;
import java.util.List;

import model.StopsDataset;
import io.reactivex.functions.Function;

// Reads the valid arrival stops of every stop in the cursor and closes the cursor.
public final class ArrivalStopsMapper implements Function<Object, Object> {

    @Override
    public Object apply(Object o) {
        Cursor value = (Cursor) o;
        HashMap<Integer, List<Integer>> set = new HashMap<>();
        try {
            // A missing column throws before the loop; the finally block still closes the cursor.
            int colMain = value.getColumnIndexOrThrow("stopId"),
                    colAlt = value.getColumnIndexOrThrow("valid_arrival_stops");
            for (boolean notEmpty = value.moveToFirst(); notEmpty; notEmpty = value.moveToNext()) {
                // A repeated stopId keeps only the last row's arrival stops.
                set.put(value.getInt(colMain), StopsDataset.readStops(value, colAlt));
            }
        } finally {
            value.close();
        }
        return set;
    }
}
