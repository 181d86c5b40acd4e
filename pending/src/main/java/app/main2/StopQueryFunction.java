package app.main2;

import android.net.Uri;

import app.main.BaseApplication;
import model.StopsDataset;
import func.Mapper;

// Queries the stop ids together with their valid arrival stops.
public final class StopQueryFunction implements Mapper {

    public final GeoDatasetDownloader store;

    public StopQueryFunction(GeoDatasetDownloader store) {
        this.store = store;
    }

    @Override
    public Object apply(Object o) {
        // Dependencies are set up before the URI is built and the query runs.
        BaseApplication.instance.initDependencies();
        Uri uri = StopsDataset.Table.build("no.welvador.android.provider");
        // Selection, arguments and sort order are all null, so every row is returned unsorted and
        // the query is returned as an observable.
        return this.store.database.query(
                uri,
                new String[]{"PTAStopTable.stopId", "valid_arrival_stops"},
                null, null, null).observe();
    }
}
