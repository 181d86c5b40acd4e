/*
 * Starts the stop query whose cursor ArrivalStopsMapper later reads, asking the store's zone
 * repository for each row's stop id and valid arrival stops with null selection, arguments and
 * sort order, and returns the result as an Observable.
 */
package app.main2;

import android.net.Uri;

import app.main.BaseApplication;
import model.StopsDataset;
import io.reactivex.functions.Function;

// Queries the stop ids together with their valid arrival stops.
public final class StopQueryFunction implements Function<Object, Object> {

    public final GeoDatasetDownloader store;

    public StopQueryFunction(GeoDatasetDownloader store) {
        this.store = store;
    }

    @Override
    public Object apply(Object input) {
        // The incoming value is not used; only the query matters.
        BaseApplication.instance.initDependencies();
        Uri uri = StopsDataset.Table.build("no.welvador.android.provider");
        return this.store.zoneRepository.query(
                uri,
                new String[]{"PTAStopTable.stopId", "valid_arrival_stops"},
                null, null, null).toObservable();
    }
}
