package oa;

import payment.PaymentType;

/** Where the user's chosen payment method is kept (e6.c_2 kind 3 asks for it). */
public interface PaymentPreferences {

    PaymentType selectedPaymentMethod();
}
