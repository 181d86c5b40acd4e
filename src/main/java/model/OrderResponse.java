package model;

/** Own piece: a created ticket order, as the sales server returns it. */
public final class OrderResponse {

    public String orderId;
    public String salesOrderId;
    public String status;
    public String paymentType;
    public String paymentId;
    public double priceAmount;
    public String currency;
    public String travelDocumentId;
    public String imageUrl;
}
