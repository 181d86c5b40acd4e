package app.coroutines;

import contexts.EmptyExecutionContext;
import contexts.ExecutionContext;

/**
 * Shared singleton scope whose context is always EmptyExecutionContext.INSTANCE.
 */
public final class GlobalScopeImpl implements CoroutineScope {
    public static final GlobalScopeImpl INSTANCE = new GlobalScopeImpl();

    @Override
    public final ExecutionContext getCoroutineContext() {
        return EmptyExecutionContext.INSTANCE;
    }
}
