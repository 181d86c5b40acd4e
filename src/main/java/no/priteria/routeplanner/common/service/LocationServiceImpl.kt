/*
 * Wraps the fused location provider and LocationManager to report whether location is enabled and
 * permitted, and to deliver single or continuous fixes. Requests run only when fine or coarse
 * permission is granted; otherwise they return without calling back. Continuous updates arrive on
 * the main looper until the same callback is passed to removeLocationUpdates.
 * shouldAskForPermission keeps per-instance state.
 */
package no.priteria.routeplanner.common.service

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleObserver
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationToken

class LocationServiceImpl(private val context: Context) : LocationService, LifecycleObserver {

    private val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
    private val locationRequest: LocationRequest

    /**
     * Built once and reused for every requestLocationUpdates call, asking for a high-accuracy fix
     * about every 1000 ms.
     */
    init {
        locationRequest = LocationRequest.create()
            .setInterval(1000)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
    }

    private fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    override fun isLocationEnabled(): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        // True if either the GPS or the network provider is on; a missing LocationManager counts
        // as disabled.
        return locationManager != null &&
                (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
    }

    override fun isLocationPermissionGranted() = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) ||
            hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)

    override fun removeLocationUpdates(callback: LocationCallback) {
        fusedLocationClient.removeLocationUpdates(callback)
    }

    @SuppressLint("MissingPermission")
    override fun requestLocationOnce(cancellationToken: CancellationToken, consumer: (location: Location) -> Unit) {
        if (isLocationPermissionGranted()) {
            fusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, cancellationToken).addOnSuccessListener {
                // getCurrentLocation can succeed with a null location, and then the consumer is
                // never called; failures have no listener either.
                it?.let(consumer)
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun requestLocationUpdates(callback: LocationCallback) {
        if (isLocationPermissionGranted()) {
            fusedLocationClient.requestLocationUpdates(locationRequest, callback, Looper.getMainLooper())
        }
    }

    /**
     * Lives only as long as this instance, so a new instance can answer true again.
     */
    private var hasAskedForPermissionInThisSession = false

    override fun shouldAskForPermission(): Boolean {
        return when {
            // Only ask for permission once per session
            hasAskedForPermissionInThisSession -> false
            // Only ask when location permission has been granted
            !isLocationPermissionGranted() -> false
            else -> true.also {
                // Set only on the path that returns true, so the first check with permission
                // granted gives true and every later check gives false.
                hasAskedForPermissionInThisSession = true
            }
        }
    }
}
