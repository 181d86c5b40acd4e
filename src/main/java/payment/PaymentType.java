package payment;

/** Own piece: the kinds of payment method the sales server names in "paymentType". */
public enum PaymentType {
    CREDIT_CARD_MOBILE,
    VIPPS,
    INVOICE,
    PREMIUM_SMS
}
