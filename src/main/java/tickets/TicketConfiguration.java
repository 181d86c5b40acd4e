package tickets;

import java.util.Collection;
import java.util.EnumSet;

import ticketing.TicketKind;

/** The kinds of ticket the app sells (SOLD: single and period, predefined and dynamic). */
public final class TicketConfiguration {
    /**
     * allOf takes every TicketKind, so a kind added to the enum is sold without a change here.
     */
    public static final TicketConfiguration SOLD = new TicketConfiguration(EnumSet.allOf(TicketKind.class));

    public final Collection<TicketKind> kinds;

    public TicketConfiguration(Collection<TicketKind> kinds) {
        this.kinds = kinds;
    }

    public Collection<TicketKind> kinds() {
        return kinds;
    }
}
