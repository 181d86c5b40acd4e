/*
 * Base activity of the module, giving subclasses a runtime permission check.
 */
package no.priteria.routeplanner.common

import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

/**
 * Base of the module's activities.
 */
abstract class AbstractCompatActivity : AppCompatActivity() {
  /**
   * True only when ContextCompat reports the permission granted; otherwise false.
   */
  fun hasPermission(context: Context, permission: String): Boolean =
      ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
