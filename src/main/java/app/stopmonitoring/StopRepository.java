package app.stopmonitoring;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import app.callbacks.ActionCallback;

import dao.StopDao;

import data.ZoneRepository;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.Stop;
import model.StopsDataset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stop queries scoped to one zone key, with a DAO for queries by id.
 * The zone key is the provider's authority; the DAO is the departures server, stopTable the PTA
 * whose stop ids it is asked for. The data set download replaces the stored stops here.
 */
public final class StopRepository {
    public static final Logger LOG = LoggerFactory.getLogger(StopRepository.class);
    public final ZoneRepository database;
    public final String zoneKey;
    public final StopDao stopDao;
    public final String stopTable;
    /** The wait before a stop query's result is passed on (ActionCallback kind 4): none. */
    public final kotlin.Pair<Long, java.util.concurrent.TimeUnit> delay =
            new kotlin.Pair<>(0L, java.util.concurrent.TimeUnit.MILLISECONDS);

    public StopRepository(ZoneRepository zoneRepository, String zoneKey, StopDao stopDao, String stopTable) {
        this.database = zoneRepository;
        this.zoneKey = zoneKey;
        this.stopDao = stopDao;
        this.stopTable = stopTable;
    }

    /**
     * Returns a deferred query for stops matching a name and zone; the mapper fails with
     * IOException when no row matches.
     */
    public final SingleMap findStopByName(String name, Integer zoneId) {
        String[] columns = {"PTAStopTable.stopId", StopsDataset.Table.FAVORITE};
        // The zone is bound as a string; a null zoneId becomes the text "null" and matches no zone.
        String[] selectionArgs = {name, String.valueOf(zoneId)};
        ZoneRepository zoneRepository = database;
        Uri uri = StopsDataset.Table.contentUri(zoneKey);
        StopRecordMapper stopRecordMapper = new StopRecordMapper(name, zoneId, 1);
        Single query = zoneRepository.query(uri, columns, "PTAStopTable.name=? AND PTAStopTable.zoneId=?", selectionArgs, null);
        return new SingleMap<>(query, new ActionCallback(7, stopRecordMapper));
    }

    /** Replaces the stored stops with these, in one batch; nameLc is the name in lower case, for search. */
    public void replaceStops(List<Stop> stops) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(StopsDataset.Table.contentUri(zoneKey)).build());
        for (Stop stop : stops) {
            operations.add(ContentProviderOperation.newInsert(StopsDataset.Table.contentUri(zoneKey))
                    .withValue("stopId", stop.stopId)
                    .withValue("name", stop.name)
                    .withValue("nameLc", stop.name == null ? null : stop.name.toLowerCase(Locale.ROOT))
                    .withValue("zoneId", stop.zoneId)
                    .withValue("latitude", stop.latitude)
                    .withValue("longitude", stop.longitude).build());
        }
        database.resolver.applyBatch(zoneKey, operations);
    }
}
