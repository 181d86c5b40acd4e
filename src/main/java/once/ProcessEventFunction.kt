/*
 * Wraps a view model's processEvent as a two-argument function for the event-folding scan step.
 */
package once

internal class ProcessEventFunction<in State : Any, in Event : Any> (private val receiver: EventViewModel<State, Event>) : Function2<State, Event, Any> {
    override operator fun invoke(state: State, event: Event): Any {
        return receiver.processEvent(state, event)
    }
}
