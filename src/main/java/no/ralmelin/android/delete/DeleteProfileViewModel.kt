package no.ralmelin.android.delete

import android.util.Patterns
import app.sync.AccountCleaner
import app.sync.AccountTask
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import once.DefaultOnce
import once.EventViewModel
import once.Once

/**
 * The state of the delete-profile screen (DeleteProfileActivity). The delete button asks
 * first; once confirmed, the mobile profile is deleted at the sales server and its stored
 * credentials are forgotten, then the app restarts. A failed delete offers to call customer support
 * (the profile store's support contact), or says that it can't be called. The button, the dialogs
 * and the server's answer all send their events through the one event relay (sendEvent).
 */
class DeleteProfileViewModel(
    val accounts: AccountCleaner,
    computationScheduler: Scheduler,
    val ioScheduler: Scheduler
) : EventViewModel<DeleteProfileViewModel.ViewState, DeleteProfileViewModel.Event>(ViewState(), computationScheduler) {

    /** The states, the latest one first to each new subscriber. */
    val sink: Observable<ViewState> = stateRelay.hide()

    sealed class Event {
        object DeleteRequested : Event()
        object DeletionConfirmed : Event()
        object DeletionCancelled : Event()
        object Deleted : Event()
        object DeletionFailed : Event()
        /** The error dialog's button: call customer support. */
        object SupportRequested : Event()
        object SupportErrorAcknowledged : Event()
    }

    /** Whether the server is at work, and the one-time steps to show, each taken once. */
    data class ViewState(
        val progress: Boolean = false,
        val confirm: Once<Unit> = Once(),
        val deleteError: Once<Unit> = Once(),
        val restart: Once<Unit> = Once(),
        val dial: Once<String> = Once(),
        val contactSupportError: Once<Unit> = Once()
    )

    fun requestDelete() = sendEvent(Event.DeleteRequested)

    fun onEvent(event: Event) = sendEvent(event)

    override fun processEvent(state: ViewState, event: Event): ViewState = when (event) {
        /**
         * Ignored while a delete is running, so no second confirmation can start another.
         */
        Event.DeleteRequested -> if (state.progress) state else state.copy(confirm = DefaultOnce())
        Event.DeletionConfirmed -> {
            // The outcome returns as an event, so state changes stay in processEvent.
            disposables.add(delete().subscribeOn(ioScheduler)
                .subscribe({ sendEvent(Event.Deleted) }, { sendEvent(Event.DeletionFailed) }))
            // Stays true until Deleted or DeletionFailed arrives.
            state.copy(progress = true)
        }
        Event.Deleted -> state.copy(progress = false, restart = DefaultOnce())
        Event.DeletionFailed -> state.copy(progress = false, deleteError = DefaultOnce())
        Event.SupportRequested -> {
            val number = accounts.profileStore.supportContact
            // A support contact that isn't a phone number shows the error instead of dialling.
            if (Patterns.PHONE.matcher(number).matches()) state.copy(dial = Once(number))
            else state.copy(contactSupportError = DefaultOnce())
        }
        /**
         * Only dismisses a dialog; the state is unchanged.
         */
        Event.DeletionCancelled, Event.SupportErrorAcknowledged -> state
    }

    /** Deletes the stored profile at the sales server, then forgets its credentials on the phone. */
    fun delete(): Completable = Completable.defer {
        val store = accounts.profileStore
        val info = store.settings.profileInfo()
        store.api.deleteMobileProfile(info.account, info.key, store.ptaShortName, info.profileId)
    }.andThen(Completable.fromAction(AccountTask(1, accounts, null)))
}
