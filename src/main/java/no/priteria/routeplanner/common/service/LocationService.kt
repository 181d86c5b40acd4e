/*
 * Declares the location service and adds two fragment helpers that tie its requests to the
 * fragment's lifecycle through observers: getLocationOnce asks for a single fix at the next
 * resume, and observeLocation streams fixes while the fragment is resumed. Each helper makes its
 * own CancellationTokenSource, which getLocationOnce keeps and observeLocation returns.
 */
package no.priteria.routeplanner.common.service

import android.location.Location
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.CancellationTokenSource
import org.koin.android.ext.android.inject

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

fun Fragment.getLocationOnce(consumer: (location: Location) -> Unit) {
    // A local delegate from Koin's inject is resolved lazily, at its first use in onResume.
    val locationService: LocationService by inject()

    val cancellationTokenSource = CancellationTokenSource()

    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            locationService.requestLocationOnce(cancellationTokenSource.token, consumer)
            // Removing the observer after the request means later resumes send no further one.
            lifecycle.removeObserver(this)
        }

        override fun onPause(owner: LifecycleOwner) {
            cancellationTokenSource.cancel()
        }
    })
}

/**
 * Updates start on each resume and stop on each pause, or when the caller cancels the returned
 * source.
 */
fun Fragment.observeLocation(consumer: (location: Location) -> Unit): CancellationTokenSource {
    // Resolved at once through value, unlike the lazy delegate in getLocationOnce.
    val locationService: LocationService = inject<LocationService>().value

    val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // Only the newest fix of each batch reaches the consumer; an empty batch calls
            // nothing.
            locationResult.locations.lastOrNull()?.let { lastLocation ->
                consumer(lastLocation)
            }
        }
    }
    val cancellationTokenSource = CancellationTokenSource()

    // Stop receiving updates once the token is cancelled
    cancellationTokenSource.token.onCanceledRequested {
        locationService.removeLocationUpdates(locationCallback)
    }

    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            // Paired with the removal on pause, so updates arrive only between resume and pause.
            locationService.requestLocationUpdates(locationCallback)
        }

        override fun onPause(owner: LifecycleOwner) {
            locationService.removeLocationUpdates(locationCallback)
        }
    })

    return cancellationTokenSource
}
