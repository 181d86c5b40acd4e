package model;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/** Body of a ticket order (POST ptas/{pta}/singleTicketOrders or periodicTicketOrders); products are {productId, count}. */
public final class OrderRequest implements java.io.Serializable {

    public Integer paymentMethod;
    public Integer productMedium;
    public List<Object> products;
    public Integer fromZone;
    public Integer toZone;
    public Integer fromStop;
    public Integer toStop;
    public Long duration;
    /**
     * ISO-8601 text of the activation time, or null when none is given.
     */
    public String activationTime;

    public OrderRequest() {
    }

    /**
     * The order of a checkout. The server takes no travel document id, option flag or capture
     * type (the app picks every ticket up), so these are not sent.
     */
    public OrderRequest(PaymentMethod paymentMethod, ProductMedium productMedium, List<?> products,
            String travelDocumentId, Object unusedFirst, Integer fromStop, Integer toStop, Integer fromZone,
            Integer toZone, DateTime activation, Long duration, boolean hasOptions, Object unusedSecond,
            Object unusedThird, CaptureType captureType) {
        // paymentMethod and productMedium must not be null; only their ids are sent.
        this.paymentMethod = paymentMethod.code;
        this.productMedium = productMedium.getId();
        // A copy of the caller's list, so later changes to that list don't alter the order.
        this.products = new ArrayList<>(products);
        this.fromStop = fromStop;
        this.toStop = toStop;
        this.fromZone = fromZone;
        this.toZone = toZone;
        this.activationTime = activation == null ? null : activation.toString();
        this.duration = duration;
    }
}
