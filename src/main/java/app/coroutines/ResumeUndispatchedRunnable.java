package app.coroutines;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Same-package piece of the copied kotlinx.coroutines dispatcher internals: the delayed task that
 * resumes a continuation in place on the dispatcher's thread.
 */
public final class ResumeUndispatchedRunnable implements Runnable {
    private final CoroutineDispatcher dispatcher;
    private final CancellableContinuationImpl continuation;

    public ResumeUndispatchedRunnable(CoroutineDispatcher dispatcher, CancellableContinuationImpl continuation) {
        this.dispatcher = dispatcher;
        this.continuation = continuation;
    }

    @Override
    public void run() {
        // Resumes on the thread running this task, without dispatching again through the
        // dispatcher.
        this.continuation.continuation.resumeUndispatched(this.dispatcher, Unit.INSTANCE);
    }
}
