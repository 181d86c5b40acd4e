package listeners;

import model.TicketCategory;

/** Own piece: told when a ticket row's plus or minus button is pressed. */
public interface TicketListener {

    void increment(TicketCategory category);

    void decrement(TicketCategory category);
}
