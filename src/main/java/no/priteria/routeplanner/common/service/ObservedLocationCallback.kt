package no.priteria.routeplanner.common.service

import android.location.Location
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

/**
 * A location-updates callback that passes the newest fix of each batch to its consumer
 * (as observeLocation does), and the step that stops its updates when its token is cancelled.
 */
class ObservedLocationCallback(private val consumer: (location: Location) -> Unit) : LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult) {
        // Batches with no fix are ignored; only the last, newest fix reaches the consumer.
        locationResult.locations.lastOrNull()?.let { consumer(it) }
    }
}

/** Stops the location updates of the callback. */
fun LocationService.unregisterCallback(callback: ObservedLocationCallback) {
    // Pass the same instance that was registered; updates are removed per callback object.
    removeLocationUpdates(callback)
}
