/*
 * Finds the stop nearest to a location fix and hands it to the fragment. It queries the zone's
 * stops ordered by distance from the fix, maps the result, resolves it into a MonitoredStop
 * through a name lookup, and passes it to selectStop. With no fix it opens the stop picker
 * instead. As a swipe-refresh listener it reloads departures for the fragment's current stop and
 * does nothing when no stop is chosen.
 */
package app.stopmonitoring;

import android.location.Location;
import android.net.Uri;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callbacks.ActionCallback;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

import data.ZoneRepository;

import java.util.Arrays;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.schedulers.Schedulers;

import app.ordersummary.ResultMapper;

import model.StopsDataset;


public final class NearestStopLocationListener
    implements OnSuccessListener, SwipeRefreshLayout.OnRefreshListener {

    public final StopMonitoringFragment owner;

    public NearestStopLocationListener(StopMonitoringFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object result) {
        // A null fix means there is no position to sort by, so the user picks a stop by hand.
        Location location = (Location) result;
        StopMonitoringFragment fragment = owner;
        if (location == null) {
            fragment.openStopPicker();
        } else {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            StopRepository stopRepository = fragment.repository;
            String[] projection = StopsDataset.Table.PROJECTION;
            // The projection is copied with one extra slot, so the distance expression is appended
            // as the last column and the shared PROJECTION array is left unchanged.
            String[] columns = Arrays.copyOf(projection, projection.length + 1);
            String distanceColumn = StopsDataset.Table.distanceColumn(new LatLng(latitude, longitude));
            columns[columns.length - 1] = distanceColumn;
            ZoneRepository database = stopRepository.database;
            Uri uri = StopsDataset.Table.locationUri(stopRepository.zoneKey);
            ResultMapper resultMapper = new ResultMapper(4);
            // Rows come back sorted by distance, the nearest first.
            Single query = database.query(uri, columns, null, null, "distance ASC");
            SingleMap map = new SingleMap<>(query, new ActionCallback(7, resultMapper));
            // The row is mapped and then resolved into a full stop through a name lookup, off the
            // main thread; results are delivered on the main thread.
            Single nearestStop = new SingleFlatMap<>(map, new StopLookupMapper(stopRepository, 1))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            // On success, kind 1 of StopByIdHandler calls selectStop with the found stop.
            StopByIdHandler stopByIdHandler = new StopByIdHandler(fragment, 1);
            // On error, kind 2 of StopsResultHandler logs "Error finding nearest stop" and opens
            // the stop picker.
            StopsResultHandler stopsResultHandler = new StopsResultHandler(fragment, 2);
            nearestStop.subscribe(
                new ConsumerSingleObserver<>(stopByIdHandler, stopsResultHandler));
        }
    }

    @Override
    public void onRefresh() {
        StopMonitoringFragment fragment = owner;
        // currentStop is null until a stop has been chosen, and then there is nothing to reload.
        MonitoredStop monitoredStop = fragment.currentStop;
        if (monitoredStop != null) {
            fragment.loadDepartures(monitoredStop);
        }
    }
}
