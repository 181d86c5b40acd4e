package oa;

import payment.PaymentType;

/** Own piece: where the user's chosen payment method is kept (e6.c_2 kind 3 asks for it). */
public interface PaymentPreferences {

    PaymentType selectedPaymentMethod();
}
