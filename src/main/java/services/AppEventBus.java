package services;

import model.Ticket;

/**
 * The ticket screens' view of the sales set-up: the server's name (for receipts) and
 * whether a ticket was sold by a sales profile (a waybill can then be shown).
 */
public final class AppEventBus {
    public final String serverName;

    public AppEventBus(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * Always false, so no ticket counts as sold by a sales profile and no waybill is offered.
     */
    public boolean isSaleProfile(Ticket ticket) {
        return false;
    }
}
