package calendar;

import java.util.List;

import org.joda.time.DateTime;

/** The sale calendar of a product group or product: when it can be bought. */
public final class TicketGroup implements java.io.Serializable {

    public final String productId;
    public final String name;
    public final DateTime startDate;
    public final DateTime endDate;
    public final List<SalePeriod> periods;

    /**
     * Fields are stored as given, without checks or copies, so the periods list stays shared with
     * the caller.
     */
    public TicketGroup(String productId, String name, DateTime startDate, DateTime endDate, List<SalePeriod> periods) {
        this.productId = productId;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.periods = periods;
    }
}
