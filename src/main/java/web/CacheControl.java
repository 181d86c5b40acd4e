/*
 * Parser.parse scans the comma-separated Cache-Control directives for the first max-age and wraps
 * its value. A missing header, no max-age or an unparsable value gives -1.
 */
package web;

/** The max-age of a response's Cache-Control header. */
public final class CacheControl {

    /** -1 when the header has no max-age. */
    public final int maxAgeSeconds;

    public CacheControl(int maxAgeSeconds) {
        this.maxAgeSeconds = maxAgeSeconds;
    }

    public static final class Parser {

        private Parser() {
        }

        public static CacheControl parse(HeaderSet headers) {
            String value = headers.get("Cache-Control");
            if (value != null) {
                for (String directive : value.split(",")) {
                    // The limit of 2 splits only at the first equals sign, so max-age=60 gives
                    // max-age and 60.
                    String[] parts = directive.trim().split("=", 2);
                    if (parts.length == 2 && parts[0].trim().equalsIgnoreCase("max-age")) {
                        try {
                            // Quotes are removed, so a quoted 60 also reads as 60.
                            return new CacheControl(Integer.parseInt(parts[1].trim().replace("\"", "")));
                        } catch (NumberFormatException e) {
                            // A malformed max-age ends the scan; later directives are not tried.
                            break;
                        }
                    }
                }
            }
            return new CacheControl(-1);
        }
    }
}
