package app.coroutines;

import contexts.ExecutionContext;

/**
 * Thread-scoped element that can copy itself and report the context it belongs to.
 */
public interface ScopedCopyable<S> extends ThreadScopedElement<S> {
    ScopedCopyable<S> copy();

    ExecutionContext getContext();
}
