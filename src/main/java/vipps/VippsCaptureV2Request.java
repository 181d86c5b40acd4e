package vipps;

/** Body of the Vipps v2 capture (PUT ptas/{pta}/mobileProfiles/{id}/vipps). */
public final class VippsCaptureV2Request {

    /**
     * There is no constructor; each field stays null until it is set.
     */
    public String orderId;
    public String transactionId;
    public String description;
}
