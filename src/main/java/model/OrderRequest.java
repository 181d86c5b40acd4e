package model;

import java.util.List;

/** Own piece: body of a ticket order (POST ptas/{pta}/singleTicketOrders or periodicTicketOrders); products are {productId, count}. */
public final class OrderRequest {

    public Integer paymentMethod;
    public Integer productMedium;
    public List<Object> products;
    public Integer fromZone;
    public Integer toZone;
    public Integer fromStop;
    public Integer toStop;
    public Long duration;
    public String activationTime;
}
