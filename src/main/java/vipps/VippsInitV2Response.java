package vipps;

/** Reply of the Vipps v2 init; deeplinkUrl opens the Vipps app. */
public final class VippsInitV2Response {

    public String paymentId;
    public String orderId;
    public String status;
    /**
     * The amount is a plain double; currency gives its unit.
     */
    public double priceAmount;
    public String currency;
    public String deeplinkUrl;
}
