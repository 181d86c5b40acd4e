package paymentoption;

import model.PaymentMethod;

/** Payment with a registered card: the card's registration id and its name (details). */
public final class CardPaymentOption extends PaymentOption {

    public final String id;
    public final String details;

    public CardPaymentOption(PaymentMethod method, String id, String details) {
        super(method);
        this.id = id;
        this.details = details;
    }

    @Override
    public String getKey() {
        // Two cards of the same method differ only by this key.
        return id;
    }
}
