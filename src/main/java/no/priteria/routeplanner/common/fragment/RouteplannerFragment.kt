/*
 * Checks location permission when the form is created and, only on a fresh creation without it,
 * asks for fine and coarse location; the answer sets locationPermitted.
 */
package no.priteria.routeplanner.common.fragment

import android.Manifest.permission
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.fragment.app.Fragment
import ime.compat.ForwardingCallback
import no.priteria.routeplanner.common.databinding.FragmentRouteplannerBinding
import no.priteria.routeplanner.common.service.LocationService
import org.koin.android.ext.android.inject

/**
 * The module's route-planner form: the location permission request, whose answer
 * ForwardingCallback hands to handlePermissionResult.
 */
class RouteplannerFragment : Fragment() {
    private val locationService: LocationService by inject()

    /**
     * Registered in a property initializer so the launcher exists before the fragment is created,
     * as the Activity Result API requires; the suppression covers the cast of the callback to the
     * contract's map result type.
     */
    @Suppress("UNCHECKED_CAST")
    private val permissionLauncher = registerForActivityResult(
        RequestMultiplePermissions(),
        ForwardingCallback(0, this) as ActivityResultCallback<Map<String, Boolean>>
    )

    // Whether the last answer allowed fine or coarse location.
    var locationPermitted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        locationPermitted = locationService.isLocationPermissionGranted()
        // A saved state means a recreation, so the request is not shown again after a rotation.
        if (!locationPermitted && savedInstanceState == null) {
            permissionLauncher.launch(arrayOf(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentRouteplannerBinding.inflate(inflater, container, false).root

    companion object {
        @JvmStatic
        fun handlePermissionResult(fragment: RouteplannerFragment, result: Map<String, Boolean>) {
            // True when any permission was granted, e.g. fine false and coarse true gives true; an
            // empty result gives false.
            fragment.locationPermitted = result.containsValue(true)
        }
    }
}
