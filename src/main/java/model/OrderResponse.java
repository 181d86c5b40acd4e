package model;

/**
 * A ticket order as the sales server returns it, when created and in the customer's
 * ticket list (GET tickets, where status is the ticket's: PENDING_PAYMENT, REJECTED, EXPIRED,
 * DELAYED_ACTIVATION or ACTIVE). paymentMethod and productMedium are ids.
 */
public final class OrderResponse implements java.io.Serializable {

    public String orderId;
    public String salesOrderId;
    /**
     * For a created order, the order's status; in GET tickets, the ticket's status.
     */
    public String status;
    public String paymentType;
    public String paymentId;
    public double priceAmount;
    public String currency;
    public String travelDocumentId;
    public String imageUrl;
    /**
     * These are ids, not objects: the payment method and the medium are looked up by these
     * numbers.
     */
    public int paymentMethod;
    public int productMedium;
    public int productGroupId;
    public int productClass;
    /**
     * Boxed, so null when the ticket is not zone-bound.
     */
    public Integer fromZone;
    public Integer toZone;
    /** The order's products: how many of each, by name. */
    public java.util.List<TicketCategory.Ticket> products;
}
