package stops;

import org.threeten.bp.OffsetDateTime;

/**
 * The times of a departure, as ISO-8601 date-times with their offset; the aimed ones from
 * the timetable, the expected ones where real-time data has them. Each is null when not given.
 */
public final class DepartureTimes {
    public String aimedDepartureTime;
    public String expectedDepartureTime;
    public String aimedArrivalTime;
    public String expectedArrivalTime;

    public OffsetDateTime aimedDepartureTime() {
        return parse(aimedDepartureTime);
    }

    public OffsetDateTime expectedDepartureTime() {
        return parse(expectedDepartureTime);
    }

    public OffsetDateTime aimedArrivalTime() {
        return parse(aimedArrivalTime);
    }

    public OffsetDateTime expectedArrivalTime() {
        return parse(expectedArrivalTime);
    }

    /**
     * A null field gives null; a time without an offset, or not in ISO-8601, throws
     * DateTimeParseException instead.
     */
    private static OffsetDateTime parse(String time) {
        return time == null ? null : OffsetDateTime.parse(time);
    }
}
