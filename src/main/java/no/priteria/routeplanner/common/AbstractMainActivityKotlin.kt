/*
 * Base main activity that asks, on first creation only, for any missing permissions it needs. It
 * wants notification posting on Android 13 and later when the pilot feature is enabled, and
 * location when neither fine nor coarse location is granted. ensurePermissions collects the
 * missing ones and sends them in a single request through the launcher. The user's answers are
 * ignored.
 */
package no.priteria.routeplanner.common

import android.Manifest.permission
import android.os.Build
import android.os.Bundle

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions

abstract class AbstractMainActivityKotlin : AbstractCompatActivity() {
  // The permission results are not used
  private val requestMultiplePermissionLauncher: ActivityResultLauncher<Array<String>> =
      registerForActivityResult(RequestMultiplePermissions()) {}

  private fun ensurePermissions() {
    val permissionsToRequest = ArrayList<String>()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CommonInfo.getInstance().getApplicationFeatures().enablePilot()) {
      if (!hasPermission(
            this,
            permission.POST_NOTIFICATIONS
        )
      ) {
        permissionsToRequest.add(permission.POST_NOTIFICATIONS)
      }
    }
    if (!hasPermission(this, permission.ACCESS_FINE_LOCATION) && !hasPermission(
            this,
            permission.ACCESS_COARSE_LOCATION
        )
    ) {
      permissionsToRequest.add(permission.ACCESS_FINE_LOCATION)
      permissionsToRequest.add(permission.ACCESS_COARSE_LOCATION)
    }
    if (permissionsToRequest.isNotEmpty()) {
      requestMultiplePermissionLauncher.launch(permissionsToRequest.toTypedArray())
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    /*
     * Make sure we have the required permissions the first time activity is launched.
     */
    if (savedInstanceState == null) {
      ensurePermissions()
    }
  }
}
