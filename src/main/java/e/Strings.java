package e;

/** String helpers. */
public final class Strings {

    private Strings() {
    }

    /** The prefix followed by the number, e.g. ("", 404) gives "404". */
    public static String format(String prefix, int value) {
        // A negative value keeps its sign, e.g. ("#", -5) gives "#-5".
        return prefix + value;
    }

    /** The value between prefix and suffix, e.g. (" (", "Sentrum", ")") gives " (Sentrum)". */
    public static String join(String prefix, String value, String suffix) {
        // A null part shows as "null".
        return prefix + value + suffix;
    }
}
