/*
 * Wraps a Once in a Maybe<String> that takes from it on each subscription; a null result completes
 * empty.
 */
package app.callbacks

import io.reactivex.MaybeSource
import io.reactivex.internal.operators.maybe.MaybeFromCallable

class StringCallableFunction() : Function1<Any, MaybeSource<String>> {

    override fun invoke(value: Any) : MaybeSource<String> {
        return MaybeFromCallable(
            StringCallable<Any>(
                value
        ))
    }
}
