package selectors

import io.reactivex.functions.Function
import no.ralmelin.android.delete.DeleteProfileViewModel.ViewState
import once.Once

/*
 * The parts of the delete-profile state (DeleteProfileViewModel.ViewState) that each of
 * DeleteProfileActivity's streams shows: the progress, and the one-time steps (a dialog, the
 * restart, the number to dial), each taken once.
 */

object ProgressFilter : Function<ViewState, Boolean> {
    /**
     * Returns the state's progress flag as it is.
     */
    override fun apply(state: ViewState): Boolean = state.progress
}

class ConfirmSelector : Function<ViewState, Once<Unit>> {
    /**
     * Each selector returns the state's Once itself and doesn't take it; taking it is left to the
     * stream that shows it.
     */
    override fun apply(state: ViewState): Once<Unit> = state.confirm
}

class DeleteErrorSelector : Function<ViewState, Once<Unit>> {
    override fun apply(state: ViewState): Once<Unit> = state.deleteError
}

class RestartSelector : Function<ViewState, Once<Unit>> {
    override fun apply(state: ViewState): Once<Unit> = state.restart
}

class DialSelector : Function<ViewState, Once<String>> {
    override fun apply(state: ViewState): Once<String> = state.dial
}

class ContactSupportSelector : Function<ViewState, Once<Unit>> {
    override fun apply(state: ViewState): Once<Unit> = state.contactSupportError
}
