package payment;

import java.io.Serializable;

/** A registered payment card, its registration id and its name, as the sales server names them. */
public final class PaymentData implements Serializable {

    public final String id;
    public final String name;

    /**
     * Serializable, so both fields stay plain Strings to pass in a Bundle.
     */
    public PaymentData(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
