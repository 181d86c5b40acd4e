package no.ralmelin.android.exception.payment;

/** Own piece: the customer cancelled the payment. */
public class PaymentCanceledException extends Exception {
    public PaymentCanceledException() {
        super("Payment canceled");
    }
}
