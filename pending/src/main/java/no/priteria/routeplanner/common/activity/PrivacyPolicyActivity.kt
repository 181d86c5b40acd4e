/*
 * Shows the privacy policy HTML in a web view. When the application says the policy is required,
 * the screen acts as a gate: it records the policy as shown and shows an accept button. That
 * button records acceptance, connects Firebase and moves on to the configured main activity.
 * Otherwise the screen is read-only, with a toolbar whose up button closes it. getIntent builds
 * the launch intent for either use.
 */
package no.priteria.routeplanner.common.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import no.priteria.routeplanner.common.ApplicationFeatures
import no.priteria.routeplanner.common.CommonInfo
import no.priteria.routeplanner.common.R
import no.priteria.routeplanner.common.databinding.ActivityPrivacyPolicyBinding
import no.priteria.routeplanner.common.service.PrivacyPolicyHelper
import no.priteria.routeplanner.common.service.PrivacyPolicyType
import no.priteria.routeplanner.common.util.FirebaseHelper

class PrivacyPolicyActivity : AbstractCoroutineScopedActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // This first access to the lazy binding inflates the layout.
    setContentView(binding.root)

    binding.privacyPolicyWebview.loadData(getString(R.string.privacy_policy_html), "text/html", "UTF-8")

    if (isPrivacyPolicyRequiredToUseApp()) {
      PrivacyPolicyHelper.getInstance().setShown(PrivacyPolicyType.DATAGRAFIKK)

      // Show agree button
      binding.bottomBar.visibility = View.VISIBLE
      binding.acceptButton.setOnClickListener {
        PrivacyPolicyHelper.getInstance().setAccepted(PrivacyPolicyType.DATAGRAFIKK)
        // Init Firebase when privacy policy is accepted
        FirebaseHelper.connectFirebase(this)

        startActivity(Intent(applicationContext, CommonInfo.getInstance().getApplicationFeatures().mainActivity))
        // Finishing removes the policy screen, so pressing back from the main activity does not
        // return to it.
        finish()
      }
    } else {
      binding.bottomBar.visibility = View.GONE

      // Display app bar
      setupToolbar(getString(R.string.privacy_policy))
      supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> finish()
    }
    // Every item counts as handled, but only home has an action.
    return true
  }

  private fun isPrivacyPolicyRequiredToUseApp(): Boolean {
    // Throws ClassCastException if the application context does not implement ApplicationFeatures.
    val applicationFeatures = applicationContext as ApplicationFeatures
    return applicationFeatures.usePrivacyPolicy()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    // Nothing to do
    return true
  }

  companion object {
    fun getIntent(context: Context): Intent {
      val intent = Intent(context, PrivacyPolicyActivity::class.java)
      // If an instance is already in the task, it is brought to the front instead of being created
      // again.
      intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
      return intent
    }
  }

  // View Binding
  private val binding: ActivityPrivacyPolicyBinding by lazy { ActivityPrivacyPolicyBinding.inflate(layoutInflater) }
}
