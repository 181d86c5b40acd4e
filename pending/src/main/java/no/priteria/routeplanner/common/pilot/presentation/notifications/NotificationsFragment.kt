/*
 * Shows a list of push notifications driven by a MessagesViewModel, whose uiModel LiveData feeds a
 * NotificationsAdapter, a progress indicator, an empty-state text and a single dismissable banner.
 * The view model is created in onViewCreated before the observer is attached. onResume asks the
 * view model to rebuild the model, so returning from a notification or a settings screen refreshes
 * what is shown. Banner buttons go through companion helpers that either launch a system or app
 * screen or tell the view model to hide the banner. Accepting the privacy policy returns
 * RESULT_OK, which then opens the notification settings screen.
 */
package no.priteria.routeplanner.common.pilot.presentation.notifications

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import no.priteria.routeplanner.common.R
import no.priteria.routeplanner.common.databinding.FragmentNotificationsBinding
import no.priteria.routeplanner.common.pilot.model.PushNotification
import no.priteria.routeplanner.common.pilot.presentation.NotificationsPrivacyPolicyActivity
import no.priteria.routeplanner.common.pilot.presentation.notification.NotificationActivity
import no.priteria.routeplanner.common.pilot.presentation.settings.NotificationsSettingsActivity
import no.priteria.routeplanner.common.util.viewBinding

class NotificationsFragment : Fragment(R.layout.fragment_notifications),
    NotificationsAdapter.Listener {

    /**
     * Casts on each access, so it works only after onViewCreated has installed the adapter and
     * while the view binding is alive.
     */
    private val adapter: NotificationsAdapter
        get() = binding.messagesRecycler.adapter as NotificationsAdapter

    /**
     * Assigned in onViewCreated; onResume and the banner click helpers read it, so they rely on
     * the view having been created first.
     */
    private lateinit var viewModel: MessagesViewModel

    private val binding by viewBinding { FragmentNotificationsBinding.bind(it) }

    private fun initObservers() {
        // Observing with viewLifecycleOwner stops updates when the view is destroyed, even if the
        // fragment itself lives on.
        viewModel.uiModel.observe(viewLifecycleOwner) { messagesUiModel ->
            setupDismissable(messagesUiModel)
            with(binding) {
                if (messagesUiModel.isFetchingNotifications) {
                    progress.visibility = View.VISIBLE
                } else {
                    progress.visibility = View.GONE
                    setupNoMessagesView(messagesUiModel)
                    // The list and the empty-state view change only once fetching is done; during
                    // a fetch the previous list stays on screen.
                    adapter.submitList(messagesUiModel.listItems)
                }
            }
        }
    }

    private fun setupDismissable(messagesUiModel: MessagesUiModel) {
        with(binding) {
            // Branches are checked in order, so when both flags are true the
            // notifications-disabled banner is shown and the privacy policy banner waits until
            // that one is dismissed.
            when {
                messagesUiModel.showNotificationsDisabledDismissable -> {
                    messagesDismissableContainer.visibility = View.VISIBLE
                    // The app name fills the format argument of the message.
                    messagesDismissableText.text = getString(
                        R.string.notifications_dismissable_enable_push,
                        getString(R.string.app_name)
                    )
                    messagesDismissableDismissButton.setOnClickListener {
                        onNotificationsDisabledDismissClick(
                            this@NotificationsFragment,
                            it
                        )
                    }
                    messagesDismissableActionButton.apply {
                        text = getString(R.string.notifications_dismissable_action_show_settings_button)
                        setOnClickListener { openAppNotificationSettings(this@NotificationsFragment, it) }
                    }
                }

                messagesUiModel.showPrivacyPolicyRequiredDismissable -> {
                    messagesDismissableContainer.visibility = View.VISIBLE
                    messagesDismissableText.text = getString(R.string.notifications_dismissable_accept_privacy_policy_text)
                    messagesDismissableDismissButton.setOnClickListener {
                        onPrivacyPolicyDismissClick(this@NotificationsFragment, it)
                    }
                    messagesDismissableActionButton.apply {
                        text = getString(R.string.notifications_dismissable_action_show_privacy_policy_button)
                        setOnClickListener { openPrivacyPolicy(this@NotificationsFragment, it) }
                    }
                }

                else -> messagesDismissableContainer.visibility = View.GONE
            }
        }
    }

    private fun setupNoMessagesView(messagesUiModel: MessagesUiModel) {
        with(binding.noMessagesView) {
            if (messagesUiModel.listItems.isEmpty()) {
                text = getString(
                    if (messagesUiModel.haveActiveSubscriptions) {
                        R.string.notifications_no_new_notifications
                    } else {
                        R.string.notifications_no_new_notifications_subrcribe_some_topics_first
                    }
                )
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called under this
        // options-menu API.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_messages, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.settings) {
            startActivity(NotificationsSettingsActivity.getIntent(requireContext()))
            return true
        }
        // Items other than settings fall through to the default handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onPushNotificationClick(notification: PushNotification) {
        startActivity(NotificationActivity.getIntent(requireContext(), notification))
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the UI model each time the fragment returns to the foreground, for example
        // after notifications were enabled in the system screen.
        viewModel.invalidateUiModel()
    }

    override fun getDefaultViewModelCreationExtras(): CreationExtras {
        // Returns no creation extras, so the view model is built without the fragment's default
        // extras such as its arguments.
        return CreationExtras.Empty
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the same view model instance survives view recreation and
        // configuration changes.
        viewModel = ViewModelProvider(this)[MessagesViewModel::class.java]
        with(binding) {
            messagesRecycler.adapter = NotificationsAdapter(this@NotificationsFragment)
        }
        initObservers()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK from the privacy policy screen started with this request code continues
        // to settings; cancelling leaves the user on this list.
        if (REQUEST_ACCEPT_PRIVACY_POLICY == requestCode && Activity.RESULT_OK == resultCode) {
            startActivity(NotificationsSettingsActivity.getIntent(requireContext()))
        }
    }

    companion object {

        /**
         * Links openPrivacyPolicy to the result check in onActivityResult.
         */
        private const val REQUEST_ACCEPT_PRIVACY_POLICY = 1

        @JvmStatic
        private fun openPrivacyPolicy(fragment: NotificationsFragment, view: View) {
            fragment.startActivityForResult(
                NotificationsPrivacyPolicyActivity.getIntent(fragment.requireContext()),
                REQUEST_ACCEPT_PRIVACY_POLICY
            )
        }

        @JvmStatic
        private fun openAppNotificationSettings(fragment: NotificationsFragment, view: View) {
            // From API 26 the system offers a per-app notification settings screen addressed by
            // package name; older versions fall back to the app details screen addressed by a
            // package: URI.
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                    putExtra(Settings.EXTRA_APP_PACKAGE, fragment.requireContext().packageName)
                }
            } else {
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.parse("package:${fragment.requireContext().packageName}")
                }
            }
            fragment.startActivity(intent)
        }

        @JvmStatic
        private fun onPrivacyPolicyDismissClick(fragment: NotificationsFragment, view: View) {
            // The banner only changes once uiModel emits again, because setupDismissable runs from
            // the observer.
            fragment.viewModel.dismissPrivacyPolicyInfo()
        }

        @JvmStatic
        private fun onNotificationsDisabledDismissClick(fragment: NotificationsFragment, view: View) {
            fragment.viewModel.dismissNotificationsDisabledInfo()
        }
    }
}
