package oa;

import payment.PaymentType;

/** Where the user's chosen payment method is kept (e6.SyncQueryTask kind 3 asks for it). */
public interface PaymentPreferences {

    /**
     * Its PaymentType maps to the server's id through PaymentType.id.
     */
    PaymentType selectedPaymentMethod();
}
