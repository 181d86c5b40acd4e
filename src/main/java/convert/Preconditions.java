package convert;

import org.joda.time.LocalDateTime;

/** Reads the journey server's local date-times ("yyyy-MM-ddTHH:mm"). */
public final class Preconditions {

    private Preconditions() {
    }

    public static LocalDateTime toLocalDateTime(String dateTime) {
        // Throws IllegalArgumentException for text that is not an ISO local date-time.
        return LocalDateTime.parse(dateTime);
    }
}
