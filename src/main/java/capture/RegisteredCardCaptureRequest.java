package capture;

/** Body of a capture with the registered card, by the order. */
public final class RegisteredCardCaptureRequest {

    public final String orderId;

    /**
     * Only the order is named; no card field is sent.
     */
    public RegisteredCardCaptureRequest(String orderId) {
        this.orderId = orderId;
    }
}
