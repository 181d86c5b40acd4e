package calendar;

import org.joda.time.LocalTime;

/** A time span of a sale day, e.g. 22:00 to 04:00. */
public final class SlotTime implements java.io.Serializable {

    public final LocalTime startTime;
    public final LocalTime endTime;

    /**
     * No order is checked: endTime may be earlier than startTime.
     */
    public SlotTime(LocalTime startTime, LocalTime endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
