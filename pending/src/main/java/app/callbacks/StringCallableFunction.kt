package app.callbacks

import observables.ResultObservable

/**
 * Wraps each value in a callable so the read runs only when subscribed.
 */
class StringCallableFunction() : Function1<Any, Any> {

    override fun invoke(p1: Any) : Any {
        return ResultObservable(
            StringCallable<Any>(
                p1
        ))
    }
}
