package model;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import java.io.Serializable;

/** When the planner's trips are to go: mode 0 arrive by the time, any other leave at it. */
public final class TravelTime implements Serializable {
    public final LocalTime time;
    public final LocalDate date;
    /**
     * 0 means arrive by the time; every other value, not only 1, means leave at it.
     */
    public final int mode;

    public TravelTime(LocalTime time, LocalDate date, int mode) {
        this.time = time;
        this.date = date;
        this.mode = mode;
    }
}
