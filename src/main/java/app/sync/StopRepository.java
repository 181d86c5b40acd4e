package app.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.Stop;
import model.StopsDataset;

/** Own piece: the stored stops of the PTA (PTAStopTable). */
public final class StopRepository {

    public final ContentResolver resolver;
    public final String authority;
    /** The wait before a stop query's result is passed on (ActionCallback kind 4): none. */
    public final kotlin.Pair<Long, java.util.concurrent.TimeUnit> delay =
            new kotlin.Pair<>(0L, java.util.concurrent.TimeUnit.MILLISECONDS);

    public StopRepository(ContentResolver resolver, String authority) {
        this.resolver = resolver;
        this.authority = authority;
    }

    /** Replaces the stored stops with these, in one batch; nameLc is the name in lower case, for search. */
    public void replaceStops(List<Stop> stops) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(StopsDataset.Table.contentUri(authority)).build());
        for (Stop stop : stops) {
            operations.add(ContentProviderOperation.newInsert(StopsDataset.Table.contentUri(authority))
                    .withValue("stopId", stop.stopId)
                    .withValue("name", stop.name)
                    .withValue("nameLc", stop.name == null ? null : stop.name.toLowerCase(Locale.ROOT))
                    .withValue("zoneId", stop.zoneId)
                    .withValue("latitude", stop.latitude)
                    .withValue("longitude", stop.longitude).build());
        }
        resolver.applyBatch(authority, operations);
    }
}
