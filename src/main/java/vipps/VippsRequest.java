package vipps;

/** Body of the Vipps v1 init (POST) and capture (PUT) on ptas/{pta}/mobileProfiles/{id}/vipps. */
public final class VippsRequest {

    public String orderId;
    public String transactionId;
    public String description;

    /**
     * The parameters run description, transactionId, orderId, the reverse of the field order.
     * Check the order at call sites.
     */
    public VippsRequest(String description, String transactionId, String orderId) {
        this.description = description;
        this.transactionId = transactionId;
        this.orderId = orderId;
    }
}
