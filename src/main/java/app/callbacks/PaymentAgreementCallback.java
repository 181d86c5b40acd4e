/*
 * Observes the saving of a payment agreement for the order screen. Success needs no action, while
 * a failure logs a warning and the error and is otherwise swallowed.
 */
package app.callbacks;

import no.ralmelin.android.activity.OrderActivity;
import io.reactivex.observers.DisposableSingleObserver;
import util.Preconditions;

public final class PaymentAgreementCallback extends DisposableSingleObserver<Object> {
    @Override
    public final void onError(final Throwable e) {
        OrderActivity.log.warn("Unable to save payment agreement");
        Preconditions.logError(e);
    }

    @Override
    public final void onSuccess(final Object value) {
        // Nothing to do once the agreement is saved
    }
}
