package app.callbacks

import observables.ResultObservable

/**
 * Wraps each value in a callable so take runs only when subscribed.
 */
class ResultUnitCallableFunction() : Function1<Any, Any> {

    override fun invoke(p1: Any) : Any {
        return ResultObservable(
            ResultUnitCallable<Any>(
                p1
            ))
    }
}
