package paymentoption;

import java.io.Serializable;

import model.PaymentMethod;

/** Own piece: how a checkout is paid, the PTA's payment method. */
public class PaymentOption implements Serializable {

    public final PaymentMethod method;

    public PaymentOption(PaymentMethod method) {
        this.method = method;
    }
}
