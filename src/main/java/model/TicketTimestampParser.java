package model;

import android.util.JsonReader;

/** Reading of a reply that is stamped with the trusted time it was received at. */
public final class TicketTimestampParser {

    private TicketTimestampParser() {
    }

    /**
     * Subclasses read the reply; timestamp is set apart from read.
     */
    public abstract static class Holder {
        public long timestamp;

        public abstract Object read(JsonReader reader);
    }
}
