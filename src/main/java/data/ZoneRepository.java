package data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import model.Zone;
import model.ZonesDataset;

/** The stored fare zones of the PTA (PTAZoneTable), and queries of the provider's tables. */
public final class ZoneRepository {

    public final ContentResolver resolver;
    public final String authority;

    public ZoneRepository(ContentResolver resolver, String authority) {
        this.resolver = resolver;
        this.authority = authority;
    }

    /** Replaces the stored zones with these, in one batch. */
    public void replaceZones(List<Zone> zones) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The delete runs first, so the inserts fill an empty table; an empty list leaves the
        // table empty.
        operations.add(ContentProviderOperation.newDelete(ZonesDataset.contentUri(authority)).build());
        for (Zone zone : zones) {
            operations.add(ContentProviderOperation.newInsert(ZonesDataset.contentUri(authority))
                    .withValue("zoneId", zone.zoneId)
                    .withValue("name", zone.name).build());
        }
        resolver.applyBatch(authority, operations);
    }

    /** A query of the provider, run when subscribed to; fails when the provider answers no cursor. */
    public Single<Cursor> query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // RxJava's fromCallable signals a NullPointerException when the provider returns null;
        // closing the cursor is left to the subscriber.
        return Single.fromCallable(() -> resolver.query(uri, projection, selection, selectionArgs, sortOrder));
    }
}
