package no.ralmelin.android.exception.payment;

/** The customer cancelled the payment. */
public class PaymentCanceledException extends Exception {
    /**
     * The message is always the same, and no cause is kept.
     */
    public PaymentCanceledException() {
        super("Payment canceled");
    }
}
