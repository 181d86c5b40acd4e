/*
 * Screen for deleting a profile, where a single button asks the view model to start deletion. The
 * view model exposes one sink stream, and each subscription maps it through its own selector to
 * drive one UI reaction: the progress bar, a confirm dialog, a delete error dialog, an app
 * restart, dialing a number or a contact-support dialog. Apart from the progress branch, each
 * branch moves to the main thread scheduler and then unwraps an optional value with flatMapMaybe
 * before passing it to its action. The home button in the action bar acts as back.
 */
package no.ralmelin.android.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import androidx.activity.viewModels
import app.callbacks.DialNumberFunction
import app.callbacks.RestartAppAction
import app.callbacks.ResultObservableFunction
import app.callbacks.ResultSupplierCallableFunction
import app.callbacks.ResultUnitCallableFunction
import app.callbacks.ResultWrapCallableFunction
import app.callbacks.ShowContactSupportErrorDialog
import app.callbacks.ShowDeleteConfirmDialog
import app.callbacks.ShowDeleteErrorDialog
import app.callbacks.StringCallableFunction
import app.callbacks.ToggleProgressBar
import no.ralmelin.android.delete.DeleteProfileViewModel
import layout.LayoutBinding
import once.BaseRxActivity
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import selectors.ConfirmSelector
import selectors.ContactSupportSelector
import selectors.DeleteErrorSelector
import selectors.DialSelector
import selectors.ProgressFilter
import selectors.RestartSelector

class DeleteProfileActivity: BaseRxActivity() {

    lateinit var binding: LayoutBinding

    val log: Logger = LoggerFactory.getLogger(DeleteProfileActivity::class.java)

    /**
     * viewModelFactory comes from BaseRxActivity; the view model is created lazily on its first
     * access, which here is the first click or the sink subscriptions in onCreate.
     */
    val viewModel: DeleteProfileViewModel by viewModels { viewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = LayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The when has only a Button branch, so a click is forwarded only when the clicked view is
        // a Button; any other view type is ignored.
        binding.button.setOnClickListener({
            when(it) {
                is Button -> viewModel.requestDelete()
            }
        })

        // Each stream is observed on the main scheduler and disposed together with the activity
        destroyDisposables.addAll(
            viewModel.sink
                .map(ProgressFilter)
                .observeOn(mainThreadScheduler)
                .subscribe(ToggleProgressBar(this)),
            viewModel.sink
                .map(ConfirmSelector())
                .observeOn(mainThreadScheduler)
                .flatMapMaybe(ResultObservableFunction())
                .subscribe(ShowDeleteConfirmDialog(this)),
            viewModel.sink
                .map(DeleteErrorSelector())
                .observeOn(mainThreadScheduler)
                .flatMapMaybe(ResultSupplierCallableFunction())
                .subscribe(ShowDeleteErrorDialog(this)),
            viewModel.sink
                .map(RestartSelector())
                .observeOn(mainThreadScheduler)
                .flatMapMaybe(ResultUnitCallableFunction())
                .subscribe(RestartAppAction(this)),
            viewModel.sink
                .map(DialSelector())
                .observeOn(mainThreadScheduler)
                .flatMapMaybe(StringCallableFunction())
                .subscribe(DialNumberFunction(this)),
            viewModel.sink
                .map(ContactSupportSelector())
                .observeOn(mainThreadScheduler)
                .flatMapMaybe(ResultWrapCallableFunction())
                .subscribe(ShowContactSupportErrorDialog(this)),
        )
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Turns on the up arrow; tapping it arrives in onOptionsItemSelected as android.R.id.home.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up behaves exactly like back; every other item returns false so that it is left
        // unconsumed.
        if (item.itemId == android.R.id.home) {
            super.onBackPressed();
            return true
        }

        return false
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
