package no.priteria.routeplanner.common.service

import android.location.Location
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.tasks.CancellationToken

/**
 * The device's location for the module's screens.
 */
interface LocationService {
    fun isLocationEnabled(): Boolean

    fun isLocationPermissionGranted(): Boolean

    fun removeLocationUpdates(callback: LocationCallback)

    fun requestLocationOnce(cancellationToken: CancellationToken, consumer: (location: Location) -> Unit)

    fun requestLocationUpdates(callback: LocationCallback)

    fun shouldAskForPermission(): Boolean
}
