package app.main2;

import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.TicketingApi;
import app.stopmonitoring.StopRepository;
import data.ZoneRepository;
import com.google.common.collect.Iterables;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import model.RouteSelection;
import model.StopsDataset;
import model.ZonesDataset;
import no.ralmelin.android.activity.BusStopActivity;
import query.StopIdsTask;

/**
 * Downloads the PTA's geo data set, its stops (StopsDataset) or its fare zones
 * (ZonesDataset), from the sales server and stores it in place of the stored one. It is also the
 * stop picker's list (BusStopActivity): the stored stops and/or zones of its cursor, one name a row.
 */
public final class GeoDatasetDownloader extends CursorAdapter {
    /**
     * Must equal AppModule.PROVIDER_AUTHORITY, the manifest's authority; it is kept as a separate
     * copy here.
     */
    private static final String AUTHORITY = "no.welvador.android.provider";


    public final Context context;
    public final ZoneRepository zoneRepository;
    public final StopRepository stopRepository;
    public final TicketingApi api;

    /** Stop rows (true) or zone rows (false); zones may bring stop rows along (includeStops). */
    public boolean showStops = true;
    public boolean includeStops;
    public BusStopActivity.StopType stopType;
    /** The stop at the trip's other end, if chosen. */
    public Integer otherStopId;
    /** The typed search text while one filters the list. */
    public CharSequence filterText;

    public GeoDatasetDownloader(Context context, ZoneRepository zoneRepository, StopRepository stopRepository,
            TicketingApi api) {
        // No cursor at first; setCursor or Filter supplies one. Flags 0 turn off automatic
        // requery.
        super(context, null, 0);
        this.context = context;
        this.zoneRepository = zoneRepository;
        this.stopRepository = stopRepository;
        this.api = api;
    }

    /**
     * Any other class throws IllegalArgumentException; network errors surface from blockingGet.
     */
    public void download(Class<?> dataset, String ptaId) throws Exception {
        if (dataset == StopsDataset.class) {
            // blockingGet runs the call on the caller's thread, so download must not be called on
            // the main thread.
            stopRepository.replaceStops(api.getStops(ptaId, null).blockingGet());
        } else if (dataset == ZonesDataset.class) {
            zoneRepository.replaceZones(api.getZones(ptaId).blockingGet());
        } else {
            throw new IllegalArgumentException("Not a geo data set: " + dataset);
        }
    }

    /**
     * The stop selection for the picker: the stops that the valid arrival stops allow for this end
     * of the trip (StopIdFilter) from the stored stops (StopQueryFunction). Empty (no filter) while
     * no stop carries arrival stops.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Maybe<String> loadSelection(BusStopActivity.StopType stopType, Integer otherStopId) {
        // Only the first emission of the stop query is used.
        Observable<Object> stops = Observable.just(this).flatMap((Function) new StopQueryFunction(this));
        // Completes empty when every stop's arrival list is empty, so no filter is applied.
        return stops.firstElement().map(new ArrivalStopsMapper())
                .filter(arrivals -> Iterables.any(((Map<Integer, List<Integer>>) arrivals).values(), ids -> !ids.isEmpty()))
                .map(new StopIdFilter(stopType, otherStopId)).cast(String.class);
    }

    /**
     * The stored stops and zones of a route, with their names, by id (-1 for none); a stop's zone
     * stands in for a zone not given.
     */
    public static Single<RouteSelection> queryGeography(ContentResolver resolver, int fromStop, int fromZone,
            int toStop, int toZone) {
        // Runs the queries on IO at subscription, once per subscriber.
        return Single.fromCallable(() -> {
            // An id of -1 gives a null place without a query.
            RouteSelection.Place departureStop = stop(resolver, fromStop);
            RouteSelection.Place arrivalStop = stop(resolver, toStop);
            // A zone of -1 falls back to the stop's zone; with both -1 the zone place is null.
            return new RouteSelection(departureStop, arrivalStop,
                    zone(resolver, fromZone != -1 ? fromZone : zoneOf(resolver, fromStop)),
                    zone(resolver, toZone != -1 ? toZone : zoneOf(resolver, toStop)));
        }).subscribeOn(Schedulers.io());
    }

    private static RouteSelection.Place stop(ContentResolver resolver, int stopId) {
        String name = column(resolver, StopsDataset.Table.stopsUri(AUTHORITY), "PTAStopTable.name", "PTAStopTable.stopId=?", stopId);
        // A stop id with no stored row still gives a place, with a null name.
        return stopId == -1 ? null : new RouteSelection.Place(stopId, name);
    }

    private static int zoneOf(ContentResolver resolver, int stopId) {
        String zone = column(resolver, StopsDataset.Table.stopsUri(AUTHORITY), "PTAStopTable.zoneId", "PTAStopTable.stopId=?", stopId);
        // A stop without a row, or without a zone, gives -1, which zone() turns into null.
        return zone == null ? -1 : Integer.parseInt(zone);
    }

    private static RouteSelection.Place zone(ContentResolver resolver, int zoneId) {
        String name = column(resolver, provider.ProviderContract.forTable(AUTHORITY, "PTAZoneTable"), "PTAZoneTable.name", "PTAZoneTable.zoneId=?", zoneId);
        return zoneId == -1 ? null : new RouteSelection.Place(zoneId, name);
    }

    private static String column(ContentResolver resolver, android.net.Uri uri, String column, String selection, int id) {
        // -1 means none, and no query is run.
        if (id == -1) {
            return null;
        }
        // try-with-resources closes the cursor and skips a null one.
        try (Cursor cursor = resolver.query(uri, new String[]{column}, selection, new String[]{String.valueOf(id)}, null)) {
            // Only the first matching row counts.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The zone id of a row. */
    public int getZoneId(int position) {
        Cursor cursor = getCursor();
        // position must be a row of the current cursor; otherwise getInt throws. A null cursor
        // throws as well.
        cursor.moveToPosition(position);
        return cursor.getInt(cursor.getColumnIndexOrThrow("zoneId"));
    }

    public void setCursor(Cursor cursor) {
        // swapCursor, unlike changeCursor, does not close the old cursor, so the caller keeps
        // ownership of it.
        swapCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Rows from the different queries carry stopName, zoneName or name. A non-null stopName
        // wins, then zoneName, then name.
        int stopNameColumn = cursor.getColumnIndex("stopName");
        String name = stopNameColumn != -1 ? cursor.getString(stopNameColumn) : null;
        if (name == null) {
            int zoneNameColumn = cursor.getColumnIndex("zoneName");
            // getColumnIndexOrThrow fails when the row has none of the three columns.
            name = cursor.getString(zoneNameColumn != -1 ? zoneNameColumn : cursor.getColumnIndexOrThrow("name"));
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(name);
    }

    /** Stores picks (recent stops or zones) in the background; the token tells which batch. */
    public static class RecentInsertHandler extends AsyncQueryHandler {
        // AsyncQueryHandler keeps its resolver to itself: kept here for the batch.
        private final ContentResolver resolver;

        public RecentInsertHandler(ContentResolver resolver) {
            super(resolver);
            this.resolver = resolver;
        }

        /** Applies the batch on the handler's worker thread; nothing reports back. */
        public void startApplyBatch(int token, String authority, ArrayList<ContentProviderOperation> operations) {
            // Each batch runs on a new thread of its own, so batches can be applied in any order.
            new Thread(() -> {
                try {
                    // A failure is only logged with its token; the caller is never told.
                    resolver.applyBatch(authority, operations);
                } catch (Exception e) {
                    BusStopActivity.LOG.warn("Recent pick not stored ({})", token, e);
                }
            }, "RecentInsert").start();
        }
    }

    /** Looks up the stops of a name and zone and hands their rows to the task. */
    public static final class StopQueryHandler extends AsyncQueryHandler {
        /**
         * Aliased to stopId so onQueryComplete finds the column by that name.
         */
        public static final String[] PROJECTION = {"PTAStopTable.stopId AS stopId"};
        public final StopIdsTask<StopsDataset[], String> task;

        public StopQueryHandler(ContentResolver resolver, StopIdsTask<StopsDataset[], String> task) {
            super(resolver);
            this.task = task;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null cursor gives an empty array, which is still handed to the task.
            StopsDataset[] stops = new StopsDataset[cursor == null ? 0 : cursor.getCount()];
            // Stops early if a row cannot be reached, leaving later entries null.
            for (int i = 0; i < stops.length && cursor.moveToPosition(i); i++) {
                stops[i] = new StopsDataset();
                stops[i].stopId = cursor.getInt(cursor.getColumnIndexOrThrow("stopId"));
            }
            if (cursor != null) {
                // Closed before the task runs; only the copied ids outlive it.
                cursor.close();
            }
            task.onResult(stops);
        }
    }

    /** Narrows the list to the stops or zones whose name starts with the typed text. */
    public static final class Filter {
        public final GeoDatasetDownloader adapter;

        public Filter(GeoDatasetDownloader adapter) {
            this.adapter = adapter;
        }

        public void filter(CharSequence text) {
            // Kept so the adapter knows a search is active.
            adapter.filterText = text;
            // A prefix match: "ber" becomes "ber%". Any % or _ typed by the user acts as a
            // wildcard.
            String like = text.toString().toLowerCase(java.util.Locale.ROOT) + "%";
            // Stops match the stored lower-case name column; zones lower their name in SQL.
            Cursor cursor = adapter.showStops
                    ? adapter.context.getContentResolver().query(StopsDataset.Table.stopsUri(AUTHORITY),
                            StopsDataset.Table.PROJECTION, "PTAStopTable.nameLc LIKE ?", new String[]{like}, "stopName ASC")
                    : adapter.context.getContentResolver().query(provider.ProviderContract.forTable(AUTHORITY, "PTAZoneTable"),
                            table.ZoneTable.PROJECTION, "lower(PTAZoneTable.name) LIKE ?", new String[]{like}, "name ASC");
            // changeCursor closes the previous cursor; a null query result empties the list.
            adapter.changeCursor(cursor);
        }
    }
}
