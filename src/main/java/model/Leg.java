package model;

import java.io.Serializable;

/**
 * One leg of a trip. mode is "WALK", "TRSF" (a transfer) or a ride; type is the
 * transport's code, whose first letter picks the icon (B bus, F ferry, T taxi…); line is the line
 * name.
 */
public final class Leg implements Serializable {
    /**
     * WALK and TRSF are not rides; any other mode is.
     */
    public String mode;
    /**
     * Only the first letter picks the icon, so any code starting with B shows a bus.
     */
    public String type;
    public String line;
    public Point start;
    public Point end;

    public String getMode() {
        return mode;
    }

    public String getType() {
        return type;
    }

    public String getLine() {
        return line;
    }

    public Point getStart() {
        return start;
    }

    public Point getEnd() {
        return end;
    }

    /** Where and when a leg starts or ends: date "yyyy-MM-dd", time "HH:mm". */
    public static final class Point implements Serializable {
        public String name;
        /**
         * Date and time are kept as text; parse them together to compare points.
         */
        public String date;
        public String time;

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }
    }
}
