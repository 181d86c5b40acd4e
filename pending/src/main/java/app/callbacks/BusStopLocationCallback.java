package app.callbacks;

import android.location.Location;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

import location.LocationResultListener;
import no.ralmelin.android.activity.BusStopActivity;

/**
 * Serves both as the location permission result callback and as the location listener for
 * BusStopActivity.
 */
public final class BusStopLocationCallback implements ActivityResultCallback, LocationResultListener {
    public final BusStopActivity activity;

    public BusStopLocationCallback(final BusStopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLocation(final Object result) {
        final Location location = (Location) result;
        activity.onLocationResult(location);
    }

    @Override
    public final void onActivityResult(final Object result) {
        final Map<String, Boolean> permissionResult = (Map<String, Boolean>) result;
        // Only fine location counts; a missing entry or false is treated as denied and reported as
        // a null location.
        if (Boolean.TRUE.equals(permissionResult.get("android.permission.ACCESS_FINE_LOCATION"))) {
            activity.requestLocation();
        } else {
            activity.onLocationResult(null);
        }
    }
}
