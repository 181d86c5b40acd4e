package app.model;

import model.PaymentMethod;
import payment.PaymentType;

/**
 * A registered payment card as stored in CreditCardTable: its name and its registration
 * id; as a payment method it is the card payment type under the card's name.
 */
public final class CreditCardPayment extends PaymentMethod {

    public final String registrationId;

    public CreditCardPayment(String name, String registrationId) {
        // Every stored card is the CREDIT_CARD_MOBILE payment type, shown under its name.
        super(name, PaymentType.CREDIT_CARD_MOBILE.id, null);
        this.registrationId = registrationId;
    }
}
