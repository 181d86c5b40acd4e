package calendar;

import java.util.List;

/** A weekday of a sale period (1 = Monday .. 7 = Sunday) with its sale times. */
public final class SaleDay implements java.io.Serializable {

    public final short dayId;
    /**
     * Stored as given, not copied: later changes to the caller's list show here.
     */
    public final List<SlotTime> timeConstraints;

    public SaleDay(short dayId, List<SlotTime> timeConstraints) {
        this.dayId = dayId;
        this.timeConstraints = timeConstraints;
    }
}
