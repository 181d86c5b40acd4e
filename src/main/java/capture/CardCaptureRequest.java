package capture;

/** Body of a card payment capture: the order, the payment and the order's short reference. */
public final class CardCaptureRequest {

    public final String orderId;
    public final String paymentId;
    public final String reference;

    /**
     * None of the three is checked for null; they are kept as given.
     */
    public CardCaptureRequest(String orderId, String paymentId, String reference) {
        this.orderId = orderId;
        this.paymentId = paymentId;
        this.reference = reference;
    }
}
