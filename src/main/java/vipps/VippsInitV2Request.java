package vipps;

/** Body of the Vipps v2 init (POST ptas/{pta}/mobileProfiles/{id}/vipps). */
public final class VippsInitV2Request {

    /**
     * The only field of the v2 init body.
     */
    public String orderId;
}
