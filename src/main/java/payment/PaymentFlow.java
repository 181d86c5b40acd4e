package payment;

/** The step of the payment flow that follows a paid order (its payment reference). */
public interface PaymentFlow {
    /**
     * Called with the paid order's reference to move to the next step.
     */
    void onPaymentReference(String reference);

    /** Told when the payment fails. */
    interface ResultListener {
        void onError(Throwable error);
    }
}
