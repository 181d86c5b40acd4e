package payment;

/**
 * The kinds of payment method the sales server names in "paymentType", with the id
 * (paymentMethodId, PTAPaymentMethodsTable.id) that the sales server lists each under.
 */
public enum PaymentType {
    CREDIT_CARD_MOBILE(1),
    VIPPS(2),
    INVOICE(3),
    PREMIUM_SMS(4),
    MOBILE_ACCOUNT(5),
    KLARNA_MOBILE(6),
    KLARNA_CHECKOUT(7);

    /**
     * Ids must stay unique, since fromId returns the first match.
     */
    public final int id;

    PaymentType(int id) {
        this.id = id;
    }

    /** The type with the given id, or null when none has it. */
    public static PaymentType fromId(int id) {
        for (PaymentType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
