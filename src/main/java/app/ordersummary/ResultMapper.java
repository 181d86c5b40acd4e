package app.ordersummary;

import android.database.Cursor;
import android.util.Pair;

import java.io.IOException;
import java.util.List;

import io.reactivex.functions.Function;

/**
 * Kind 4 takes the first row of a stop query (stopName, zoneId) as a name and zone pair,
 * and fails when there is none; kind 5 passes on the entries of a list one by one (as an Iterable).
 */
@SuppressWarnings("rawtypes")
public final class ResultMapper implements Function {
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) throws IOException {
        if (kind == 4) {
            Cursor cursor = (Cursor) input;
            // An empty cursor fails the stream with an IOException instead of yielding a null
            // pair.
            if (!cursor.moveToFirst()) {
                throw new IOException("No stops stored");
            }
            // Both columns must be in the query's projection. getColumnIndexOrThrow throws
            // otherwise.
            return new Pair<>(cursor.getString(cursor.getColumnIndexOrThrow("stopName")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("zoneId")));
        }
        // Every kind other than 4 passes the input on unchanged. Input that is not a List fails
        // the cast.
        return (List<?>) input;
    }
}
