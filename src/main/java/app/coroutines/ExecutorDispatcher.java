/*
 * Adapts an Executor for coroutine dispatching and delays. dispatch runs blocks on the executor,
 * and scheduleResumeAfterDelay uses it for timed resumes when it is a ScheduledExecutorService,
 * falling back to DefaultExecutor otherwise. A rejected task cancels the job in the affected
 * context and is rerouted rather than lost. Equality, hashing and toString all follow the wrapped
 * executor, and close shuts it down when it is an ExecutorService.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;

import java.lang.reflect.Method;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.JobKt;

public final class ExecutorDispatcher extends ExecutorCoroutineDispatcher implements Delay {
    /**
     * equals and hashCode compare this by identity, not by its own equals.
     */
    public final Executor executor;

    public ExecutorDispatcher(Executor executor) {
        this.executor = executor;
        // Applies the reflected boolean setter to scheduled pools; any failure is ignored.
        try {
            ScheduledThreadPoolExecutor remover;
            Executor current = this.executor;
            if (current instanceof ScheduledThreadPoolExecutor) {
                remover = (ScheduledThreadPoolExecutor) current;
            } else {
                remover = null;
            }
            if (remover != null) {
                Method method = Concurrent.REMOVE_FUTURE_ON_CANCEL;
                // The reflected Method may be null, in which case the pool is left unchanged.
                if (method != null) {
                    method.invoke(remover, Boolean.TRUE);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Two dispatchers are equal only when they wrap the very same executor object.
     */
    @Override
    public final boolean equals(Object other) {
        return (other instanceof ExecutorDispatcher) && ((ExecutorDispatcher) other).executor == this.executor;
    }

    @Override
    public final void scheduleResumeAfterDelay(long timeMillis, CancellableContinuationImpl continuation) {
        ScheduledExecutorService scheduledExecutorService;
        ScheduledFuture future;
        Executor executor = this.executor;
        if (executor instanceof ScheduledExecutorService) {
            scheduledExecutorService = (ScheduledExecutorService) executor;
        } else {
            scheduledExecutorService = null;
        }
        // Example: a plain thread pool that is not a ScheduledExecutorService leaves future null
        // and goes straight to DefaultExecutor. A scheduled pool runs ResumeUndispatchedRunnable
        // after timeMillis milliseconds.
        if (scheduledExecutorService == null) {
            future = null;
        } else {
            ResumeUndispatchedRunnable task = new ResumeUndispatchedRunnable(this, continuation);
            try {
                future = scheduledExecutorService.schedule(task, timeMillis, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                // On rejection the continuation's job is cancelled with the rejection as its
                // cause. future stays null, so the delay is still handed to DefaultExecutor below.
                CancellationException cancellationException = new CancellationException("The task was rejected");
                cancellationException.initCause(e);
                JobKt.cancel(continuation.context, cancellationException);
                future = null;
            }
        }
        if (future != null) {
            // The scheduled future is passed to the continuation's cancellation callback through
            // FutureCancelHandle.
            continuation.invokeOnCancellation(new FutureCancelHandle(future));
        } else {
            DefaultExecutor.INSTANCE.scheduleResumeAfterDelay(timeMillis, continuation);
        }
    }

    @Override
    public final void dispatch(CoroutineContext context, Runnable block) {
        try {
            this.executor.execute(block);
        } catch (RejectedExecutionException e) {
            // The rejected block is not dropped: the context's job is cancelled with the rejection
            // as its cause, and then the same block is dispatched on Dispatchers.IO.
            CancellationException cancellationException = new CancellationException("The task was rejected");
            cancellationException.initCause(e);
            JobKt.cancel(context, cancellationException);
            Dispatchers.getIO().dispatch(context, block);
        }
    }

    @Override
    public final Executor getExecutor() {
        return this.executor;
    }

    @Override
    public final void close() {
        // Only an ExecutorService can be shut down; for any other Executor, close does nothing.
        // shutdown stops new submissions and does not wait for running tasks.
        Executor executor = this.executor;
        ExecutorService executorService = null;
        if (executor instanceof ExecutorService) {
            executorService = (ExecutorService) executor;
        }
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    @Override
    public final int hashCode() {
        // identityHashCode matches equals, which compares executors with ==.
        return System.identityHashCode(this.executor);
    }

    @Override
    public final String toString() {
        return this.executor.toString();
    }
}
