package format;

import org.joda.time.format.DateTimeFormatter;

/** The app's shared clock formatter (HH:mm:ss), built once by its first user. */
public final class TimeFormats {
    /**
     * Null until its first user assigns it, so readers must check before use.
     */
    public static DateTimeFormatter clockFormatter;

    private TimeFormats() {
    }
}
