package app.model;

/** Own piece: a registered payment card as stored in CreditCardTable: its name and its registration id. */
public final class CreditCardPayment {

    public final String name;
    public final String registrationId;

    public CreditCardPayment(String name, String registrationId) {
        this.name = name;
        this.registrationId = registrationId;
    }
}
