/*
 * Base view model for one-way state flow. Subclasses implement processEvent as a step from (state,
 * event) to the next state. Callers feed events through sendEvent and read states from stateRelay.
 * One subscription, created in init and kept in disposables, joins the two relays and lives until
 * onCleared disposes it.
 */
package once

import androidx.lifecycle.ViewModel
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.internal.operators.observable.ObservableHide
import io.reactivex.internal.operators.observable.ObservableScanSeed

abstract class EventViewModel<State: Any, Event: Any>(
    initialState: State,
    computationScheduler: Scheduler
): ViewModel(){

    val stateRelay = BehaviorRelay.create<State>()
    val eventRelay: PublishRelay<Event> = PublishRelay.create<Event>()
    val disposables: CompositeDisposable = CompositeDisposable()

    abstract fun processEvent(state: State, event: Event): State

    init {
        // Події обробляються на computationScheduler і згортаються в стан, починаючи з initialState;
        // кожен новий стан передається в stateRelay
        val source = eventRelay.observeOn(computationScheduler)
        val processFunction = ProcessEventFunction(this)
        // processFunction is the step that folds each event into the next state.
        @Suppress("UNCHECKED_CAST") val accumulator = BiFunction<State, Event, State> { state, event -> processFunction(state, event) as State }
        val seed = Functions.justCallable(initialState)
        // Scan with a seed emits initialState first, so stateRelay already holds a value when init
        // returns. After that, each event yields exactly one new state.
        val pipeline = ObservableScanSeed(source, seed, accumulator)
        val observable = ObservableHide(pipeline)
        val consumer = LambdaObserver(stateRelay, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        observable.subscribe(consumer)
        disposables.add(consumer)
    }

    fun sendEvent(event: Event) {
        // Once onCleared has disposed the subscription, events accepted here reach no subscriber
        // and are dropped.
        eventRelay.accept(event)
    }

    final override fun onCleared() {
        disposables.clear()
    }
}
