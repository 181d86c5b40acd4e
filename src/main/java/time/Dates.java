package time;

/** Joins the journey server's date ("yyyy-MM-dd") and time ("HH:mm") into one local date-time. */
public final class Dates {

    private Dates() {
    }

    public static String combine(String date, String time) {
        // Plain concatenation with no checks, giving the ISO form date + "T" + time that
        // LocalDateTime.parse accepts.
        return date + "T" + time;
    }
}
