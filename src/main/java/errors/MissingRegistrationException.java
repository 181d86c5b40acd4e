package errors;

import app.model.CreditCardPayment;

/** A card payment failed because the card's registration is gone on the server. */
public final class MissingRegistrationException extends Exception {
    public final CreditCardPayment payment;

    public MissingRegistrationException(CreditCardPayment payment) {
        // payment must not be null, since its name goes into the message.
        super("Card registration not found: " + payment.name);
        this.payment = payment;
    }
}
