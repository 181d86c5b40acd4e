package app.main2;

import org.joda.time.DateTime;

import calendar.SaleDay;
import calendar.SalePeriod;
import calendar.TicketGroup;

/**
 * Whether a product group's sale calendar sells at a time, and the time it sells from
 * (through ProductCalendarDao).
 */
public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    /** Without a calendar a group always sells; with one, a slot must hold the time. */
    public static boolean isOpen(TicketGroup calendar, DateTime time) {
        return ProductCalendarDao.isAvailable(calendar, time);
    }

    /** The time itself when the group sells then, else the start of its next slot in the coming week. */
    public static DateTime resolveTime(TicketGroup calendar, DateTime time) {
        // When the group sells at the asked time, that time is returned unchanged.
        if (isOpen(calendar, time)) {
            return time;
        }
        DateTime next = null;
        for (SalePeriod period : calendar.periods) {
            for (SaleDay day : period.days) {
                // Eight days cover today through the same weekday next week. A slot already past
                // today is then found again seven days on.
                for (int i = 0; i < 8; i++) {
                    DateTime pointInDay = time.plusDays(i);
                    // Only the day offsets that fall on this sale day's weekday are tried.
                    if (ProductCalendarDao.toDayOfWeek(day.dayId) != pointInDay.getDayOfWeek()) {
                        continue;
                    }
                    DateTime start = ProductCalendarDao.findNextStartForDay(day, pointInDay, time);
                    // Period start is inclusive and end exclusive; the earliest match across all
                    // periods and days wins.
                    if (start != null && !start.isBefore(period.startDate) && start.isBefore(period.endDate)
                            && (next == null || start.isBefore(next))) {
                        next = start;
                    }
                }
            }
        }
        // With no slot found, the asked time comes back unchanged even though the group does not
        // sell then.
        return next == null ? time : next;
    }
}
