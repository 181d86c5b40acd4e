package model;

import java.util.Objects;
import java.util.regex.Pattern;

/** A phone number as the country calling code (prefix) and the subscriber number. */
public final class PhoneNumber {

    /** "+" or "00", then the calling code (group 2), then an eight-digit number (group 3). */
    public static final Pattern PREFIX_PATTERN = Pattern.compile("^(\\+|00)(\\d{1,3})(\\d{8})$");

    /**
     * Not checked against PREFIX_PATTERN here. For "+4712345678" the pattern gives prefix "47" and
     * number "12345678".
     */
    public final String prefix;
    public final String number;

    public PhoneNumber(String prefix, String number) {
        this.prefix = prefix;
        this.number = number;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals lets either part be null; hashCode uses the same two fields.
        return o instanceof PhoneNumber && Objects.equals(prefix, ((PhoneNumber) o).prefix)
                && Objects.equals(number, ((PhoneNumber) o).number);
    }

    @Override
    public int hashCode() {
        return Objects.hash(prefix, number);
    }
}
