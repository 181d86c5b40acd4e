/*
 * ThreadContextElement that can produce a copy of itself and expose a CoroutineContext.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.ThreadContextElement;

public interface ScopedCopyable<S> extends ThreadContextElement<S> {
    ScopedCopyable<S> copy();

    CoroutineContext getContext();
}
