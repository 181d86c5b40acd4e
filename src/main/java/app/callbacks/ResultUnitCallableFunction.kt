/*
 * Wraps a Once in a Maybe whose subscription runs take through ResultUnitCallable; the Maybe emits
 * Unit, or completes empty on null.
 */
package app.callbacks

import io.reactivex.MaybeSource
import io.reactivex.internal.operators.maybe.MaybeFromCallable

class ResultUnitCallableFunction() : Function1<Any, MaybeSource<Unit>> {

    override fun invoke(value: Any) : MaybeSource<Unit> {
        return MaybeFromCallable(
            ResultUnitCallable<Any>(
                value
            ))
    }
}
