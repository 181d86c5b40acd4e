/*
 * Coroutine job contract covering activity, cancellation, start, child attachment and completion
 * handlers. JobKey.KEY is the context key, and DefaultImpls supplies the defaulted form of
 * invokeOnCompletion.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.DisposableHandle;

import java.util.concurrent.CancellationException;

public interface Job extends CoroutineContext.Element {
    /**
     * Interface constant fixed at 0, taken from createInitialState when the interface initialises.
     */
    public static final int initialState = createInitialState();

    public static int createInitialState() {
        return 0;
    }

    boolean isActive();

    /**
     * onCancelling and invokeImmediately are passed separately; DefaultImpls below derives them
     * from a bit mask.
     */
    DisposableHandle invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, JobNode handler);

    void cancel(CancellationException cancellationException);

    ChildHandle attachChild(JobSupport child);

    boolean start();

    CancellationException getCancellationException();

    public final class JobKey implements CoroutineContext.Key<Job> {
        /**
         * Single shared key instance, used to fetch the Job from a CoroutineContext.
         */
        public static final JobKey KEY = new JobKey();
    }

    public final class DefaultImpls {
        /**
         * Bit 1 of defaults forces onCancelling to false. Bit 2 sets the second flag. Example: defaults=3 gives
         * (false, true), defaults=0 keeps onCancelling and passes false.
         */
        public static DisposableHandle invokeOnCompletion(Job job, boolean onCancelling, final JobNode handler, int defaults) {
            if ((defaults & 1) != 0) {
                onCancelling = false;
            }
            return job.invokeOnCompletion(onCancelling, (defaults & 2) != 0, handler);
        }
    }
}
