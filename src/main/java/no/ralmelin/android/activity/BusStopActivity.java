/*
 * Lets the user pick a stop or zone from a list built from several content-provider queries and
 * returns the choice to the caller as a result intent. onCreate reads the requestCode extra and
 * trip-point settings into the showStops and includeStops mode flags, builds the adapter and
 * subscribes to an asynchronous stop selection filter that loadStops waits for before restarting
 * the loaders of the current mode. onStart calls requestLocation, which either chains a
 * last-location lookup into callbacks or, once permission has already been asked, calls loadStops
 * without a location. onLoadFinished keeps each loader's cursor in a field and hands the adapter a
 * MergeCursor once every cursor of the mode is open. Tapping a row records it as recent, packs the
 * result and, for requestCode 3, first queries every stop with the same name and zone; while
 * resumed, NFC tags with IsoDep are routed back to this activity.
 */
package no.ralmelin.android.activity;

import android.Manifest;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MergeCursor;
import android.location.Location;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.main2.GeoDatasetDownloader;

import api.TicketingApi;

import app.main.BaseApplication;

import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import e2.BoundCallback;

import data.ZoneRepository;

import io.reactivex.Maybe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;

import javax.inject.Inject;

import failure.LocationFailureListener;

import java.util.ArrayList;
import java.util.Arrays;

import listener.OkClickListener;
import listener.SearchClickListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import model.StopsDataset;

import no.ralmelin.android.utils.TrustedTime;
import no.welvador.android.R;

import org.joda.time.DateTime;

import query.StopIdsTask;

import app.stopmonitoring.StopRepository;

import app.callbacks.BusStopLocationCallback;

import reporting.Reporter;

import support.PermissionState;
import support.SimpleTextWatcher;

import provider.ProviderContract;
import table.ZoneTable;

import ticketing.TripPointType;

/**
 * Acts as its own list click listener and as the callbacks for loaders 1 to 6, which
 * onCreateLoader builds and onLoadFinished stores by id.
 */
public final class BusStopActivity extends BaseActivity implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    public static final Logger LOG = LoggerFactory.getLogger(BusStopActivity.class);
    /**
     * Built in onCreate; its cursor is the MergeCursor set in onLoadFinished, and selectItem reads
     * the tapped row straight from it.
     */
    public GeoDatasetDownloader adapter;
    public NfcAdapter nfcAdapter;
    public EditText stopInput;
    /**
     * Set only in loadStops, from a location with nonzero latitude and longitude when requestCode
     * is 1 or 3; onCreateLoader turns it into the distance column and the distance sort.
     */
    public LatLng currentLatLng;
    /**
     * Latest cursor from loader 1, the stop list with a distance column.
     */
    public Cursor stopsCursor;
    /**
     * Latest cursor from loader 5, all stops sorted by favorite then name.
     */
    public Cursor allStopsCursor;
    /**
     * Latest cursor from loader 3, all zones by name.
     */
    public Cursor zonesCursor;
    /**
     * Latest cursor from loader 2, 4 or 6, whichever finished last; each of them is a
     * recency-weighted list.
     */
    public Cursor recentCursor;
    /**
     * Where clause from loadSelection, or null when that completes empty; it filters stop loaders
     * 1, 2, 5 and 6, never the zone loaders.
     */
    public String selection;
    /**
     * Written by the selection observer; loadStops keeps polling until it is true.
     */
    public boolean selectionReady;
    @Inject public ZoneRepository zoneRepository;
    @Inject public StopRepository stopRepository;
    @Inject public TicketingApi apiClient;
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Defaults to 1 until onCreate reads the extra; it picks the mode, the title and the loaders,
     * and is returned as the stoptype extra.
     */
    public int requestCode = 1;
    /**
     * With showStops true only stops are listed; with it false, includeStops true lists zones and
     * stops, and both false lists zones only.
     */
    public boolean showStops = true;
    public boolean includeStops = false;
    public final CancellationTokenSource cancellationSource = new CancellationTokenSource();
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity starts; BusStopLocationCallback receives the permission result.
     */
    public final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new BusStopLocationCallback(this));

    /**
     * onCreate hands DEPARTURE for requestCode 1 and ARRIVAL for any other code to the adapter and
     * to loadSelection.
     */
    public enum StopType {
        DEPARTURE,
        ARRIVAL,
        ALL
    }

    /**
     * selectItem passes requestCode as stopType; zone rows give stopId -1 and an empty stopName.
     */
    public static Intent createResultIntent(int stopType, int stopId, int zoneId, String stopName, String zoneName, Boolean favorite) {
        Intent intent = new Intent();
        intent.putExtra("stoptype", stopType);
        intent.putExtra("stop_ID", stopId);
        intent.putExtra("zone_ID", zoneId);
        intent.putExtra("stopname", stopName);
        intent.putExtra("zonename", zoneName);
        intent.putExtra("extra_favorite", favorite);
        return intent;
    }

    /**
     * Saves the tapped row as a recent pick, then builds the result from the same row, finishing
     * at once unless requestCode is 3.
     */
    public final void selectItem(int position) {
        String name;
        DateTime now = new DateTime();
        if (adapter.showStops) {
            // The orderDate written here feeds the recency weight of loaders 2 and 6; a pick made
            // today adds 1/(1+0.7×0) = 1.0.
            GeoDatasetDownloader.RecentInsertHandler handler = new GeoDatasetDownloader.RecentInsertHandler(adapter.context.getContentResolver());
            // The cursor is shared with the list, so every read first puts it back on the tapped
            // row.
            adapter.getCursor().moveToPosition(position);
            BaseApplication.instance.initDependencies();
            int[] stopIds = new int[1];
            Cursor cursor = adapter.getCursor();
            stopIds[0] = cursor.getInt(cursor.getColumnIndex("stopId"));
            String orderDate = TrustedTime.formatter.print(now);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            int stopId = stopIds[0];
            ContentValues values = new ContentValues();
            values.put("stopId", Integer.valueOf(stopId));
            values.put("orderDate", orderDate);
            BaseApplication.instance.initDependencies();
            operations.add(ContentProviderOperation.newInsert(ProviderContract.forTable("no.welvador.android.provider", "PTARecentStopsTable"))
                    .withValues(values).build());
            // Runs the insert asynchronously through the handler, so the screen can finish before
            // the row is written.
            handler.startApplyBatch(2, "no.welvador.android.provider", operations);
        } else {
            // Zone rows go into the recent zones table, read back by loader 4.
            GeoDatasetDownloader.RecentInsertHandler handler = new GeoDatasetDownloader.RecentInsertHandler(adapter.context.getContentResolver());
            adapter.getCursor().moveToPosition(position);
            BaseApplication.instance.initDependencies();
            int[] zoneIds = new int[1];
            Cursor cursor = adapter.getCursor();
            zoneIds[0] = cursor.getInt(cursor.getColumnIndex("zoneId"));
            String orderDate = TrustedTime.formatter.print(now);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>(1);
            ContentValues values = new ContentValues(2);
            values.put("zoneId", Integer.valueOf(zoneIds[0]));
            values.put("orderDate", orderDate);
            BaseApplication.instance.initDependencies();
            operations.add(ContentProviderOperation.newInsert(ProviderContract.forTable("no.welvador.android.provider", "PTARecentZonesTable"))
                    .withValues(values).build());
            handler.startApplyBatch(1, "no.welvador.android.provider", operations);
        }
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.stopInput.getWindowToken(), 0);
        adapter.getCursor().moveToPosition(position);
        // This name is used only by the requestCode 3 query below: stop rows give stopName, zone
        // rows give zoneName when present, otherwise name.
        if (adapter.showStops) {
            Cursor cursor = adapter.getCursor();
            name = cursor.getString(cursor.getColumnIndex("stopName"));
        } else if (adapter.includeStops && adapter.getCursor().getColumnIndex("zoneName") != -1) {
            Cursor cursor = adapter.getCursor();
            name = cursor.getString(cursor.getColumnIndex("zoneName"));
        } else {
            Cursor cursor = adapter.getCursor();
            name = cursor.getString(cursor.getColumnIndex("name"));
        }
        int zoneId = this.adapter.getZoneId(position);
        // MergeCursor reports the columns of the part holding the current row, so a lookup missing
        // from a zone row returns -1 and stopId falls back to -1.
        int stopIdColumn = adapter.getCursor().getColumnIndex("stopId");
        int stopId = stopIdColumn != -1 && adapter.getCursor().moveToPosition(position) ? adapter.getCursor().getInt(stopIdColumn) : -1;
        int resultZoneId = this.adapter.getZoneId(position);
        int stopNameColumn = adapter.getCursor().getColumnIndex("stopName");
        // A zone row has no stopName column, so the stop name becomes empty.
        String stopName = stopNameColumn != -1 && adapter.getCursor().moveToPosition(position) ? adapter.getCursor().getString(stopNameColumn) : "";
        String zoneName;
        // Zone name fallback: zoneName column, then name column, then empty when neither exists or
        // the move fails.
        if (adapter.getCursor().moveToPosition(position)) {
            int zoneNameColumn = adapter.getCursor().getColumnIndex("zoneName");
            if (zoneNameColumn != -1) {
                zoneName = adapter.getCursor().getString(zoneNameColumn);
            } else {
                int nameColumn = adapter.getCursor().getColumnIndex("name");
                if (nameColumn != -1) {
                    zoneName = adapter.getCursor().getString(nameColumn);
                } else {
                    zoneName = "";
                }
            }
        } else {
            zoneName = "";
        }
        adapter.getCursor().moveToPosition(position);
        Cursor favoriteCursor = adapter.getCursor();
        // getColumnIndexOrThrow throws when the row's part has no favorite column; the stored
        // value 1 means favorite.
        Intent result = createResultIntent(this.requestCode, stopId, resultZoneId, stopName, zoneName,
                favoriteCursor.getInt(favoriteCursor.getColumnIndexOrThrow("favorite")) == 1);
        // Every code but 3 returns the single row at once; code 3 also needs the ids of all stops
        // sharing this name and zone.
        if (this.requestCode != 3) {
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        ProgressDialog dialog = new ProgressDialog(this);
        // Copies each returned stop's id into stopIdList; for example two matching stops give a
        // two-element array, which is added to the result before finishing.
        StopIdsTask<StopsDataset[], String> stopIdsTask = new StopIdsTask<StopsDataset[], String>(this) {
            @Override
            public final void onResult(StopsDataset[] stops) {
                dialog.dismiss();
                int[] stopIdList = new int[stops.length];
                for (int index = 0; index < stops.length; index++) {
                    stopIdList[index] = stops[index].stopId;
                }
                result.putExtra("stopIdList", stopIdList);
                BusStopActivity.this.setResult(RESULT_OK, result);
                BusStopActivity.this.finish();
            }
        };
        // The query runs asynchronously and its rows reach stopIdsTask.onResult; the dialog shown
        // meanwhile is dismissed there.
        GeoDatasetDownloader.StopQueryHandler queryHandler = new GeoDatasetDownloader.StopQueryHandler(adapter.context.getContentResolver(), stopIdsTask);
        BaseApplication.instance.initDependencies();
        // Matches on stop name and zone id as bound arguments, so a name containing quotes cannot
        // break the where clause.
        queryHandler.startQuery(0, null, StopsDataset.Table.stopsWithZonesUri("no.welvador.android.provider"), GeoDatasetDownloader.StopQueryHandler.PROJECTION,
                "PTAStopTable.name=? AND PTAStopTable.zoneId=?", new String[]{name, String.valueOf(zoneId)}, null);
        dialog.show();
    }

    /**
     * Sets the canceled result without finishing; each caller calls finish itself.
     */
    public final void setCanceledResult() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.stopInput.getWindowToken(), 0);
        setResult(RESULT_CANCELED, new Intent());
    }

    /**
     * With fine location granted, looks up the location; otherwise asks once for both location
     * permissions and, after that, lists without a location.
     */
    public final void requestLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this);
            // The last known location passes through BoundCallback on the main thread before
            // BusStopLocationCallback gets it; failures go to LocationFailureListener.
            Task<Location> lastLocation = locationClient.getLastLocation();
            BoundCallback continuation = new BoundCallback(this, locationClient);
            Executor executor = TaskExecutors.MAIN_THREAD;
            Task<Location> next = lastLocation.continueWithTask(executor, continuation);
            BusStopLocationCallback callback = new BusStopLocationCallback(this);
            next.addOnSuccessListener(executor, callback);
            next.addOnFailureListener(executor, new LocationFailureListener(13, this));
        } else if (!PermissionState.requested) {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            this.permissionLauncher.launch(permissions);
            PermissionState.requested = true;
        } else {
            loadStops(null);
        }
    }

    /**
     * Chooses loaders by mode and by whether a usable location was given; a latitude or longitude
     * of exactly 0.0 counts as no location.
     */
    public final void loadStops(Location location) {
        // The selection filter is loaded asynchronously; retry until it is available.
        if (!this.selectionReady) {
            // Polls every 100 ms while the screen lives. If the selection never arrives, onError
            // finishes the activity instead, which ends the polling once it is destroyed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (!BusStopActivity.this.isDestroyed()) {
                        BusStopActivity.this.loadStops(location);
                    }
                }
            }, 100L);
            return;
        }
        // restartLoader discards the previous result for an id and calls onCreateLoader again, so
        // the new selection and currentLatLng take effect.
        LoaderManager loaders = LoaderManager.getInstance(this);
        if (this.showStops) {
            if (location != null && location.getLatitude() != 0.0d && location.getLongitude() != 0.0d && (this.requestCode == 1 || this.requestCode == 3)) {
                this.currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                // With a location: loader 1 for stops with distance and loader 6 for recent stops
                // with distance.
                loaders.restartLoader(1, null, this);
                loaders.restartLoader(6, null, this);
                return;
            }
            // Without a location: recent stops from loader 2 and the alphabetical stop list from
            // loader 5.
            loaders.restartLoader(2, null, this);
            loaders.restartLoader(5, null, this);
        } else if (this.includeStops) {
            // Mixed mode keeps recent zones from loader 4 and all zones from loader 3, adding
            // loader 1 with a location or loader 5 without.
            if (location != null && location.getLatitude() != 0.0d && location.getLongitude() != 0.0d && (this.requestCode == 1 || this.requestCode == 3)) {
                this.currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                loaders.restartLoader(1, null, this);
                loaders.restartLoader(4, null, this);
                loaders.restartLoader(3, null, this);
                return;
            }
            loaders.restartLoader(4, null, this);
            loaders.restartLoader(5, null, this);
            loaders.restartLoader(3, null, this);
        } else {
            // Zones only: recent zones and all zones, never any stop loader.
            loaders.restartLoader(4, null, this);
            loaders.restartLoader(3, null, this);
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Every tap goes to selectItem; the view and id are not used.
        selectItem(position);
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor for any of the six loaders, because the reset cursor is
        // about to close; the fields keep their references, which is why onLoadFinished checks
        // isClosed.
        switch (loader.getId()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                this.adapter.changeCursor(null);
                return;
            default:
                return;
        }
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Without a location the constant "0 as distance" still supplies a distance column.
        String distanceColumn;
        LatLng latLng = this.currentLatLng;
        if (latLng != null) {
            distanceColumn = StopsDataset.Table.distanceColumn(latLng);
        } else {
            distanceColumn = "0 as distance";
        }
        switch (id) {
            case 1: {
                String[] projection = StopsDataset.Table.PROJECTION;
                // copyOf pads the projection with one null slot, which is then filled with the
                // distance column.
                String[] columns = Arrays.copyOf(projection, projection.length + 1);
                columns[columns.length - 1] = distanceColumn;
                // Favorites come first; with a location the nearest follow, else the provider's
                // order.
                String sortOrder = "favorite DESC";
                if (latLng != null) {
                    sortOrder = "favorite DESC,distance ASC";
                }
                BaseApplication.instance.initDependencies();
                return new CursorLoader(this, StopsDataset.Table.stopsUri("no.welvador.android.provider"), columns, this.selection, null, sortOrder);
            }
            case 2: {
                String[] projection = StopsDataset.Table.PROJECTION;
                // Two extra slots hold the recency weight and orderDate; a pick three days old
                // adds 1/(1+0.7×3) ≈ 0.32, against 1.0 for one made today.
                String[] columns = Arrays.copyOf(projection, projection.length + 2);
                // Recency weight: recent selections score higher, decaying with age in days.
                columns[columns.length - 2] = "sum(1.0/(1.0+0.7*(round(julianday('now','localtime'))-round(julianday(orderDate))))) as weight";
                columns[columns.length - 1] = "orderDate";
                BaseApplication.instance.initDependencies();
                return new CursorLoader(this, ProviderContract.forTable("no.welvador.android.provider", "PTARecentStopsTable"), columns, this.selection, null, "weight DESC");
            }
            case 3: {
                String[] projection = ZoneTable.PROJECTION;
                BaseApplication.instance.initDependencies();
                // All zones by name, with no selection filter and no weight.
                return new CursorLoader(this, ProviderContract.forTable("no.welvador.android.provider", "PTAZoneTable"), projection, null, null, "name ASC");
            }
            case 4: {
                String[] projection = ZoneTable.PROJECTION;
                String[] columns = Arrays.copyOf(projection, projection.length + 1);
                // Same recency formula over recent zones, ordered by weight; the selection filter
                // is not applied to zones.
                columns[columns.length - 1] = "sum(1.0/(1.0+0.7*(round(julianday('now','localtime'))-round(julianday(orderDate))))) as weight";
                BaseApplication.instance.initDependencies();
                return new CursorLoader(this, ProviderContract.forTable("no.welvador.android.provider", "PTARecentZonesTable"), columns, null, null, "weight DESC");
            }
            case 5:
                BaseApplication.instance.initDependencies();
                // Used when no location is available: favorites first, then stops by name.
                return new CursorLoader(this, StopsDataset.Table.stopsUri("no.welvador.android.provider"), StopsDataset.Table.PROJECTION, this.selection, null, "favorite DESC,stopName ASC");
            case 6: {
                String[] projection = StopsDataset.Table.PROJECTION;
                // Three extra slots: recency weight, orderDate and the distance column, so these
                // recent rows carry a distance like loader 1's rows.
                String[] columns = Arrays.copyOf(projection, projection.length + 3);
                columns[columns.length - 3] = "sum(1.0/(1.0+0.7*(round(julianday('now','localtime'))-round(julianday(orderDate))))) as weight";
                columns[columns.length - 2] = "orderDate";
                columns[columns.length - 1] = distanceColumn;
                BaseApplication.instance.initDependencies();
                return new CursorLoader(this, ProviderContract.forTable("no.welvador.android.provider", "PTARecentStopsTable"), columns, this.selection, null, "weight DESC");
            }
            default:
                // Only ids 1 to 6 are restarted in loadStops; any other id fails here.
                throw new IllegalStateException("Unsupported loader ID");
        }
    }

    @Override
    public final void onBackPressed() {
        // Cancels with the keyboard hidden, then closes.
        setCanceledResult();
        finish();
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Stores the cursor in the field for its loader id: 1 stops, 3 zones, 5 all stops, and 2,
        // 4 or 6 recent; other ids change nothing.
        int loaderId = loader.getId();
        if (loaderId != 1) {
            if (loaderId != 2 && loaderId != 4 && loaderId != 6) {
                if (loaderId == 3) {
                    this.zonesCursor = cursor;
                } else if (loaderId == 5) {
                    this.allStopsCursor = cursor;
                } else {
                    return;
                }
            } else {
                if (cursor != null) {
                    cursor.getCount();
                }
                this.recentCursor = cursor;
            }
        } else {
            this.stopsCursor = cursor;
        }
        // Show the list only once every cursor of the current mode has been loaded. Each loader's
        // latest cursor is kept, so a reload of one is shown with the others' current ones: the
        // loader closes the cursor it replaces, which the list must no longer show.
        if (this.showStops) {
            Cursor stops = this.stopsCursor;
            // The nearby list from loader 1 wins over the alphabetical one; once a location has
            // arrived, an older all-stops cursor that is still open is not shown.
            if (stops != null && this.recentCursor != null && !stops.isClosed() && !this.recentCursor.isClosed()) {
                this.adapter.setCursor(new MergeCursor(new Cursor[]{this.recentCursor, this.stopsCursor}));
                return;
            }
            Cursor allStops = this.allStopsCursor;
            // Falls back to the alphabetical list when no open cursor from loader 1 exists, for
            // instance when no location was found.
            if (allStops != null && this.recentCursor != null && !allStops.isClosed() && !this.recentCursor.isClosed()) {
                this.adapter.setCursor(new MergeCursor(new Cursor[]{this.recentCursor, this.allStopsCursor}));
            }
        } else if (this.includeStops) {
            Cursor stops = this.stopsCursor;
            // Recent rows come first, then stops, then zones; without nearby stops the order
            // becomes recent, zones, all stops.
            if (stops != null && this.zonesCursor != null && this.recentCursor != null && !stops.isClosed() && !this.zonesCursor.isClosed() && !this.recentCursor.isClosed()) {
                this.adapter.setCursor(new MergeCursor(new Cursor[]{this.recentCursor, this.stopsCursor, this.zonesCursor}));
                return;
            }
            Cursor zones = this.zonesCursor;
            if (zones != null && this.allStopsCursor != null && this.recentCursor != null && !zones.isClosed() && !this.allStopsCursor.isClosed() && !this.recentCursor.isClosed()) {
                this.adapter.setCursor(new MergeCursor(new Cursor[]{this.recentCursor, this.zonesCursor, this.allStopsCursor}));
            }
        } else {
            Cursor zones = this.zonesCursor;
            // Zone-only mode shows recent zones above the full zone list.
            if (zones != null && this.recentCursor != null && !zones.isClosed() && !this.recentCursor.isClosed()) {
                this.adapter.setCursor(new MergeCursor(new Cursor[]{this.recentCursor, this.zonesCursor}));
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow cancels as back does, but calls the superclass's back handling directly
        // rather than this class's override.
        if (menuItem.getItemId() == android.R.id.home) {
            setCanceledResult();
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Foreground dispatch enabled in onResume has to be switched off before the activity
        // leaves the foreground; nfcAdapter is null when no adapter was found.
        if (DateTimeUtils.isNfcAvailable()) {
            if (this.nfcAdapter != null) {
                this.nfcAdapter.disableForegroundDispatch(this);
            }
        }
    }

    @Override
    public final void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        ActionBar supportActionBar = getSupportActionBar();
        // Shows the up arrow that onOptionsItemSelected handles.
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (DateTimeUtils.isNfcAvailable()) {
            NfcAdapter defaultAdapter = NfcAdapter.getDefaultAdapter(this);
            if (defaultAdapter != null) {
                // FLAG_MUTABLE lets the system add the tag extras to the intent, and
                // FLAG_ACTIVITY_SINGLE_TOP delivers it to this running instance.
                int flags = PendingIntent.FLAG_MUTABLE;
                PendingIntent activity = PendingIntent.getActivity(this, 0, new Intent(this, BusStopActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flags);
                IntentFilter intentFilter = new IntentFilter("android.nfc.action.TECH_DISCOVERED");
                // Only tags offering the IsoDep technology are dispatched to this screen.
                String[][] techLists = {new String[]{IsoDep.class.getName()}};
                defaultAdapter.enableForegroundDispatch(this, activity, new IntentFilter[]{intentFilter}, techLists);
                this.nfcAdapter = defaultAdapter;
                return;
            }
            // With no adapter, nfcAdapter stays null so onPause has nothing to disable.
            this.nfcAdapter = null;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs at every start, so returning to the screen reloads the list with a fresh location.
        requestLocation();
    }

    @Override
    public final void onStop() {
        // Cancel the pending cancellation token and notify its listeners once.
        // Completes the token at most once; its listeners run only on that call, so never twice.
        this.cancellationSource.cancel();
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        // Drops the selection subscription, so its callbacks cannot fire after the screen is gone;
        // one that arrives while the screen is stopped is kept for its next start.
        this.disposables.clear();
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_bus_stop);
        Intent intent = getIntent();
        this.stopInput = findViewById(R.id.editText_stop);
        // TYPE_NULL keeps the soft keyboard from opening; taps on the field go to
        // SearchClickListener instead.
        this.stopInput.setInputType(InputType.TYPE_NULL);
        View okButton = findViewById(R.id.abs_ok_button);
        ListView listView = findViewById(R.id.listView_stops);
        // Picks the mode: for example requestCode 1 with departure zones and departure stops
        // enabled gives showStops false and includeStops true, a mixed list; any code but 1 or 3
        // uses the arrival settings.
        this.requestCode = intent.getIntExtra("requestCode", 1);
        if (this.requestCode == 3) {
            this.showStops = true;
            this.includeStops = false;
        } else if (this.requestCode == 1) {
            if (TripPoints.isEnabled(TripPointType.DEPARTURE_ZONE)) {
                this.showStops = false;
                if (TripPoints.isEnabled(TripPointType.DEPARTURE_STOP)) {
                    this.includeStops = true;
                }
            } else {
                this.showStops = true;
            }
        } else if (TripPoints.isEnabled(TripPointType.ARRIVAL_ZONE)) {
            this.showStops = false;
            if (TripPoints.isEnabled(TripPointType.ARRIVAL_STOP)) {
                this.includeStops = true;
            }
        } else {
            this.showStops = true;
        }
        // Either extra may be absent and give null; a departure pick passes the arrival stop and
        // an arrival pick the departure stop to the adapter and loadSelection.
        Integer otherStop = (Integer) intent.getSerializableExtra("argument_departure_stop");
        Integer arrivalStop = (Integer) intent.getSerializableExtra("argument_arrival_stop");
        StopType stopType = this.requestCode == 1 ? StopType.DEPARTURE : StopType.ARRIVAL;
        if (stopType == StopType.DEPARTURE) {
            otherStop = arrivalStop;
        }
        GeoDatasetDownloader geoDatasetDownloader = new GeoDatasetDownloader(this, this.zoneRepository, this.stopRepository, this.apiClient);
        this.adapter = geoDatasetDownloader;
        geoDatasetDownloader.showStops = this.showStops;
        geoDatasetDownloader.includeStops = this.includeStops;
        geoDatasetDownloader.stopType = stopType;
        geoDatasetDownloader.otherStopId = otherStop;
        // Reset before subscribing, so loadStops waits for this subscription's result.
        this.selectionReady = false;
        // loadSelection is subscribed on the io scheduler, so the query runs off the main thread.
        Maybe<String> selectionSource = geoDatasetDownloader.loadSelection(stopType, otherStop).subscribeOn(Schedulers.io());
        DisposableMaybeObserver<String> observer = new DisposableMaybeObserver<String>() {
            @Override
            public final void onComplete() {
                // An empty Maybe means no filter: selection stays null and the stop loaders are
                // unfiltered.
                BusStopActivity.this.selection = null;
                BusStopActivity.this.selectionReady = true;
            }

            @Override
            public final void onSuccess(String value) {
                BusStopActivity.this.selection = value;
                BusStopActivity.this.selectionReady = true;
            }

            @Override
            public final void onError(Throwable error) {
                Reporter.LOG.error("Stop selection not loaded", error);
                error.printStackTrace();
                // Without a selection the list cannot load, so the screen closes with a canceled
                // result.
                BusStopActivity.this.setCanceledResult();
                BusStopActivity.this.finish();
            }
        };
        selectionSource.subscribe(observer);
        // Kept in disposables so onDestroy can dispose it.
        this.disposables.add(observer);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);
        // requestCode 1 shows the from label, 2 the to label, and any other code the general
        // title.
        int titleRes = R.string.fst_bus_stop_title;
        if (this.requestCode == 1) {
            titleRes = R.string.fst_bus_stop_from_label;
        } else if (this.requestCode == 2) {
            titleRes = R.string.fst_bus_stop_to_label;
        }
        ((TextView) findViewById(R.id.abs_section_title)).setText(titleRes);
        this.stopInput.setOnClickListener(new SearchClickListener(3, this));
        this.stopInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Non-empty text filters the adapter; clearing the text reloads the list through
                // requestLocation and clears filterText.
                if (charSequence.length() > 0) {
                    new GeoDatasetDownloader.Filter(BusStopActivity.this.adapter).filter(charSequence);
                    return;
                }
                BusStopActivity.this.requestLocation();
                BusStopActivity.this.adapter.filterText = null;
            }
        });
        // The OK button gets its own listener; list taps do not go through it.
        okButton.setOnClickListener(new OkClickListener(5, this));
    }
}
