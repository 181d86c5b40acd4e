package payment;

import java.util.concurrent.TimeUnit;

import errors.ResponseErrors;

import functions.Forwarder;

import k7.g0_2;
import k7.s_2;

import retry.Retries;

/**
 * One class that does three jobs, chosen by kind: 0 is repeat polling, 1 is retry, and any other
 * value is the per-error retry decision.
 */
public final class PaymentResultMapper implements e7.d_2 {

	public final int kind;
	public final CreditCardPaymentState owner;

	@Override
	public final Object apply(Object o) {
		switch (kind) {
			case 0: {
				final b7.e_2 attempts = (b7.e_2) o;
				final b7.e_2 retries = attempts.i(new PaymentResultMapper(owner, 2));
				// Fixed at 2, so the negative check that follows can never fire.
				final long count = 2;
				if (count < 0L) {
					throw new IllegalArgumentException("count >= 0 required but it was 2");
				}
				// Waits five seconds between the repeated attempts.
				return new g0_2<>(retries, count).f(5, TimeUnit.SECONDS);
			}
			case 1: {
				return Retries.apply((b7.e_2) o, new Forwarder(16, owner));
			}
			default: {
				// refused or missing payments end the retries, other errors are retried
				final Throwable error = (Throwable) o;
				// Refused (400) and not-found (404) answers stop the retries at once; every other
				// error is emitted and may be retried.
				if (ResponseErrors.matches(400, "PAYMENT_REFUSED", error)
					|| ResponseErrors.matches(404, "NOT_FOUND", error)) {
					return new s_2<>(error);
				}
				return b7.e_2.g(error);
			}
		}
	}

	public PaymentResultMapper(CreditCardPaymentState owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}
}
