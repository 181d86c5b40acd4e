package stops;

/** One entry of the departures at a stop (departures.DepartureResponse): the departure. */
public final class Stop {
    public Departure departure;

    public Departure departure() {
        return departure;
    }

    /** A departure: its line, the line's name, whether its times are real time, and the times. */
    public static final class Departure {
        /**
         * Public fields with no checks: any reference may be null, and the accessors return it
         * unchanged.
         */
        public Line line;
        public String lineName;
        public boolean realtime;
        public DepartureTimes times;

        public Line line() {
            return line;
        }

        public String lineName() {
            return lineName;
        }

        public boolean isRealtime() {
            return realtime;
        }

        public DepartureTimes times() {
            return times;
        }
    }

    /** A line, by its public number (e.g. "3" or "3N"). */
    public static final class Line {
        /**
         * A string, since numbers such as "3N" are not numeric.
         */
        public String number;

        public String number() {
            return number;
        }
    }
}
