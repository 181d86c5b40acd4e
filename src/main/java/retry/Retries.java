package retry;

import java.util.concurrent.TimeUnit;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * The retry schedule of a payment call: each error is put to the decision (an
 * Observable that emits to retry or fails to stop); a retry follows after five seconds, and the
 * third error is final.
 */
public final class Retries {
    /**
     * Counts the first error, so two retries at most.
     */
    public static final int ATTEMPTS = 3;

    private Retries() {
    }

    @SuppressWarnings("unchecked")
    public static Flowable<Object> apply(Flowable<Throwable> errors, Function<Throwable, Object> decision) {
        // Each error is paired with its attempt number, 1 to 3. Errors 1 and 2 go to the decision,
        // which must return an Observable, or the cast fails. Error 3 is passed on and ends the
        // retries. The decision's emission is delayed five seconds; delay does not hold back an
        // error by default.
        return errors.zipWith(Flowable.range(1, ATTEMPTS), (error, attempt) -> attempt < ATTEMPTS
                        ? (Observable<Object>) decision.apply(error) : Observable.error(error))
                .flatMap(next -> next.toFlowable(BackpressureStrategy.LATEST).delay(5, TimeUnit.SECONDS));
    }
}
