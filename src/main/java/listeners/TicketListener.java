package listeners;

import model.TicketCategory;

/** Told when a ticket row's plus or minus button is pressed. */
public interface TicketListener {

    void increment(TicketCategory category);

    /**
     * Each press reports one step for that category.
     */
    void decrement(TicketCategory category);
}
