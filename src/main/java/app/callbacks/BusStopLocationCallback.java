/*
 * Bridges the location permission prompt and the location fetch for the bus stop screen. A granted
 * fine-location permission leads to a location request, and the location that request returns is
 * passed on to load stops; a refusal loads stops with null.
 */
package app.callbacks;

import android.Manifest;
import android.location.Location;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

import com.google.android.gms.tasks.OnSuccessListener;
import no.ralmelin.android.activity.BusStopActivity;

public final class BusStopLocationCallback implements ActivityResultCallback<Map<String, Boolean>>, OnSuccessListener<Location> {
    public final BusStopActivity activity;

    public BusStopLocationCallback(final BusStopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(final Location location) {
        activity.loadStops(location);
    }

    @Override
    public final void onActivityResult(final Map<String, Boolean> permissionResult) {
        // Boolean.TRUE.equals treats a missing entry or a null value as refused.
        if (Boolean.TRUE.equals(permissionResult.get(Manifest.permission.ACCESS_FINE_LOCATION))) {
            activity.requestLocation();
        } else {
            activity.loadStops(null);
        }
    }
}
