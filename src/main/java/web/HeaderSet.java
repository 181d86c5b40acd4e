package web;

import java.util.ArrayList;
import java.util.List;

/** The headers of a response, looked up by name without regard to case. */
public final class HeaderSet {

    public final List<String[]> headers;

    /**
     * Keeps the given list itself. build() passes the builder's list, so adding to the builder
     * afterwards changes this set too.
     */
    public HeaderSet(List<String[]> headers) {
        this.headers = headers;
    }

    /** The first value of the header, or null. */
    public String get(String name) {
        // With repeated headers, the first one added wins.
        for (String[] header : headers) {
            if (header[0].equalsIgnoreCase(name)) {
                return header[1];
            }
        }
        return null;
    }

    public static final class Builder {
        public final List<String[]> headers = new ArrayList<>();

        public Builder add(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }

        public HeaderSet build() {
            return new HeaderSet(headers);
        }
    }
}
