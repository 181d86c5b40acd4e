package product;

import model.OrderResponse;
import model.Ticket;

/**
 * A downloaded ticket as the ticket download stores it (BatchOperationCallable kind 1):
 * the order as the sales server lists it, with its travellers, and its travel document.
 */
public final class Products {

    public final OrderResponse order;
    public final Ticket ticket;

    /**
     * Keeps the references it is given without copying or checking them; either may be null.
     */
    public Products(OrderResponse order, Ticket ticket) {
        this.order = order;
        this.ticket = ticket;
    }
}
