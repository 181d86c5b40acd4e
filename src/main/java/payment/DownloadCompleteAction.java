package payment;

import io.reactivex.functions.Action;
import model.Ticket;

/**
 * What follows a confirmed payment whose ticket is stored (kind 0): the purchase time
 * is recorded and the flow's listener told the order id.
 */
public final class DownloadCompleteAction implements Action {
    public final TicketDownloader.TicketDownloadObserver observer;
    public final Ticket tickets;
    public final int kind;

    public DownloadCompleteAction(TicketDownloader.TicketDownloadObserver observer, Ticket tickets, int kind) {
        this.observer = observer;
        this.tickets = tickets;
        this.kind = kind;
    }

    @Override
    public void run() {
        // updateTicketTime runs before the listener is told. If it throws, onResult is never
        // called.
        TicketDownloader outer = observer.outer();
        TicketDownloader.updateTicketTime(outer);
        // The order id comes from the downloader's ticket, not from the tickets field.
        outer.listener.onResult(outer.ticket.orderId);
    }
}
