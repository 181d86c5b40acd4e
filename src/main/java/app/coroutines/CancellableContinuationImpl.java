package app.coroutines;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CancellableContinuation;

/**
 * Same-package piece of the copied kotlinx.coroutines dispatcher internals: the continuation
 * handed to Delay, wrapping kotlinx's CancellableContinuation.
 */
public final class CancellableContinuationImpl {
    public final CancellableContinuation<Unit> continuation;
    public final CoroutineContext context;

    public CancellableContinuationImpl(CancellableContinuation<Unit> continuation) {
        this.continuation = continuation;
        // Read once, so this is the context the continuation had when it was wrapped.
        this.context = continuation.getContext();
    }

    /**
     * FutureCancelHandle is one such handler: it cancels the scheduled resume.
     */
    public final void invokeOnCancellation(Function1<? super Throwable, Unit> handler) {
        this.continuation.invokeOnCancellation(handler);
    }
}
