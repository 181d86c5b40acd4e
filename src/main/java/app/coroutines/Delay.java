package app.coroutines;

/**
 * Same-package piece of the copied kotlinx.coroutines dispatcher internals: a dispatcher that can
 * resume a continuation after a delay in milliseconds.
 */
public interface Delay {
    /**
     * Implementations resume the continuation once timeMillis milliseconds have passed.
     */
    void scheduleResumeAfterDelay(long timeMillis, CancellableContinuationImpl continuation);
}
