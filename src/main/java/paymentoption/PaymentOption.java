package paymentoption;

import java.io.Serializable;

import model.PaymentMethod;

/** How a checkout is paid, the PTA's payment method. */
public class PaymentOption implements Serializable {

    /**
     * Serializable, so PaymentMethod must be serializable too, or writing the option throws.
     */
    public final PaymentMethod method;

    public PaymentOption(PaymentMethod method) {
        this.method = method;
    }

    public int getMethodId() {
        return method.code;
    }

    public payment.PaymentType getType() {
        return method.type;
    }

    /** The registered card's id, for card options; null otherwise. */
    public String getKey() {
        return null;
    }
}
