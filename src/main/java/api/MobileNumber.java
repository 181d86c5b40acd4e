package api;

/** A mobile number as the sales API sends it, {prefix, number}. */
public final class MobileNumber {

    public final String prefix;
    public final String number;

    /**
     * Both parts are kept as strings, so leading zeros or a plus sign survive.
     */
    public MobileNumber(String prefix, String number) {
        this.prefix = prefix;
        this.number = number;
    }
}
