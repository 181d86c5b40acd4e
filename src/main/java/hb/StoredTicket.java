package hb;

import org.joda.time.DateTime;

import model.TicketContract;

/** A stored ticket as the database monitor reads it: row id, status and its times. */
public final class StoredTicket {

    public final long id;
    public final TicketContract.Status status;
    public final DateTime validFrom;
    public final DateTime validTo;
    public final DateTime downloadTime;

    /**
     * All fields are final and Joda DateTime is immutable, so a shared instance never changes
     * after it is built.
     */
    public StoredTicket(long id, TicketContract.Status status, DateTime validFrom, DateTime validTo,
            DateTime downloadTime) {
        this.id = id;
        this.status = status;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.downloadTime = downloadTime;
    }
}
