/*
 * Full-screen splash that forwards to the application's configured main activity after two
 * seconds, passing along the launching intent's data URI, and then closes itself. A new intent
 * that arrives while it is still alive triggers an immediate forward instead.
 */
package no.priteria.routeplanner.common.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.delay

import no.priteria.routeplanner.common.CommonInfo
import no.priteria.routeplanner.common.R

class SplashActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(R.layout.activity_splash)
    window.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
    )
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

    val navigationDelay: Long = 2000
    navigateToMainActivity(navigationDelay)
  }

  // Already running: go on to the main activity without waiting
  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Replaces the stored intent so the forward reads the new intent's data, not the original
    // one's.
    setIntent(intent)
    navigateToMainActivity(0)
  }

  private fun navigateToMainActivity(delay: Long) {
    val scope = lifecycleScope
    // The block waits until the lifecycle is at least CREATED and is cancelled when the activity
    // is destroyed.
    scope.launchWhenCreated {
      delay(delay)
      val mainActivity = CommonInfo.getInstance().getApplicationFeatures().mainActivity
      val mainActivityIntent = Intent(baseContext, mainActivity)

      val data = intent?.data
      mainActivityIntent.data = data

      startActivity(mainActivityIntent)
      // Finishing keeps back navigation from returning to the splash.
      finish()
    }
  }
}
