package once

import androidx.lifecycle.ViewModel
import b7.Scheduler
import d7.DisposableContainer
import no.ralmelin.android.delete.DeleteProfileViewModel
import v6.BehaviorRelay
import v6.PublishRelay

abstract class EventViewModel<State: Any, Event: Any>(
    initialState: DeleteProfileViewModel.ViewState,
    computationScheduler: Scheduler
): ViewModel(){

    val stateRelay = BehaviorRelay.create<State>()
    val eventRelay: PublishRelay<Event> = PublishRelay.create<Event>()
    val disposables: DisposableContainer = DisposableContainer()

    abstract fun processEvent(state: State, event: Event): DeleteProfileViewModel.ViewState

    init {
        // Події обробляються на computationScheduler і згортаються в стан, починаючи з initialState;
        // кожен новий стан передається в stateRelay
        val source = eventRelay.f(computationScheduler)
        val processFunction = ProcessEventFunction(this)
        // The number 10 and processFunction go together into the step that folds each event into
        // the next state.
        val buffered = o0.d_2(10, processFunction)
        val handler = g7.a_2.f_2(initialState)
        // Each event is folded with the previous state, starting from initialState.
        val pipeline = m7.q_2(source, handler, buffered)
        val observable = m7.c_2(pipeline)
        val consumer = i7.k_2(stateRelay)
        observable.e(consumer)
        // The subscription is held so onCleared can stop state updates when the view model is
        // destroyed.
        disposables.add(consumer)
    }

    fun sendEvent(event: Event) {
        eventRelay.accept(event)
    }

    final override fun onCleared() {
        disposables.clear()
    }
}
