package no.priteria.routeplanner.model;

import java.util.Calendar;

/** The time a route search is planned for. */
public class RoutePlannerInfo {
    private final Calendar calendar;

    public RoutePlannerInfo(Calendar calendar) {
        // The calendar is held, not copied; the caller's later changes show here.
        this.calendar = calendar;
    }

    public Calendar getCalendar() {
        return calendar;
    }
}
