/*
 * Interface for anything that exposes a CoroutineContext through getCoroutineContext.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;

public interface CoroutineScope {
    CoroutineContext getCoroutineContext();
}
