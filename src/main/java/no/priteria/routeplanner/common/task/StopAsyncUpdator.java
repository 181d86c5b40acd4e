/*
 * The query and the building of each Station run on an io thread; a failed query reaches the empty
 * error handler and the listener gets nothing.
 */
package no.priteria.routeplanner.common.task;

import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import model.StopsDataset;
import no.priteria.routeplanner.model.Station;
import org.koin.java.KoinJavaComponent;
import provider.ProviderContract;

/**
 * Loads the app's stops inside a map rectangle (from the provider's PTAStopTable) in the
 * background and hands them to the listener on the main thread.
 */
public class StopAsyncUpdator {
    private final Listener listener;

    public interface Listener {
        void onStopsInArea(List<Station> stops);
    }

    public StopAsyncUpdator(Listener listener) {
        this.listener = listener;
    }

    public void execute(LatLng southwest, LatLng northeast) {
        Context context = KoinJavaComponent.get(Context.class);
        Single.fromCallable(() -> {
            List<Station> stops = new ArrayList<>();
            // BETWEEN takes the lower bound first, so southwest must hold the smaller latitude and
            // longitude; a rectangle whose southwest longitude is larger matches no rows.
            try (Cursor cursor = context.getContentResolver().query(
                    ProviderContract.getContentUri("no.welvador.android.provider", StopsDataset.Table.TABLE),
                    new String[]{"stopId", "PTAStopTable.name", "latitude", "longitude"},
                    "latitude BETWEEN ? AND ? AND longitude BETWEEN ? AND ?",
                    new String[]{String.valueOf(southwest.latitude), String.valueOf(northeast.latitude),
                            String.valueOf(southwest.longitude), String.valueOf(northeast.longitude)}, null)) {
                // try-with-resources skips closing a null cursor, and this null check then leaves
                // the list empty.
                while (cursor != null && cursor.moveToNext()) {
                    // Columns are read by projection order: 0 stopId, 1 name, 2 latitude, 3
                    // longitude.
                    stops.add(new Station(cursor.getInt(0), cursor.getString(1), cursor.getDouble(2), cursor.getDouble(3)));
                }
            }
            // A rectangle with no stops gives an empty list, which is still passed to the
            // listener.
            return stops;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onStopsInArea, error -> { });
    }
}
