/*
 * Provides a shared CoroutineScope through the static INSTANCE, created once when the class loads,
 * whose context holds no elements at all.
 */
package app.coroutines;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.CoroutineContext;

/**
 * Shared singleton scope whose context is always EmptyCoroutineContext.INSTANCE.
 */
public final class GlobalScopeImpl implements CoroutineScope {
    public static final GlobalScopeImpl INSTANCE = new GlobalScopeImpl();

    @Override
    public final CoroutineContext getCoroutineContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
