package app.coroutines;

import contexts.ExecutionContext;

/**
 * Exposes the execution context of a scope.
 */
public interface CoroutineScope {
    ExecutionContext getCoroutineContext();
}
