package no.ralmelin.android.exception.payment;

import no.ralmelin.android.exception.ResponseStatusException;

/** A premium SMS payment was not made (the server's 402 on the ticket download). */
public class SMSPaymentFailedException extends PaymentFailedException {
    /**
     * Keeps the server's 402 status exception as the cause.
     */
    public SMSPaymentFailedException(ResponseStatusException cause) {
        super(cause);
    }
}
