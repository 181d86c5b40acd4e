/*
 * One RxJava Function whose behaviour the kind field selects. Kind 0 builds the retry signal
 * stream for creating a card payment. Kind 1 leaves the confirmation retries to Retries. Any other
 * kind decides whether a single error may be retried.
 */
package payment;

import java.util.concurrent.TimeUnit;

import util.Preconditions;

import functions.Forwarder;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import retry.Retries;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class PaymentResultMapper implements Function {

	public final int kind;
	public final CreditCardPaymentState owner;

	@Override
	public final Object apply(Object value) {
		switch (kind) {
			case 0: {
				final Observable<Throwable> attempts = (Observable<Throwable>) value;
				final Observable<Object> retries = attempts.flatMap(new PaymentResultMapper(owner, 2));
				// take(2) lets at most two retry signals through, and delay holds each one for 5
				// seconds before the source is resubscribed.
				return retries.take(2).delay(5, TimeUnit.SECONDS);
			}
			case 1: {
				return Retries.apply((io.reactivex.Flowable<Throwable>) value, new Forwarder(16, owner));
			}
			default: {
				// refused or missing payments end the retries, other errors are retried
				final Throwable error = (Throwable) value;
				if (Preconditions.isHttpError(400, "PAYMENT_REFUSED", error)
					|| Preconditions.isHttpError(404, "NOT_FOUND", error)) {
					return Observable.error(error);
				}
				return Observable.just(error);
			}
		}
	}

	public PaymentResultMapper(CreditCardPaymentState owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}
}
