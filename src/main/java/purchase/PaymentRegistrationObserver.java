/*
 * Handles the result of registering a card payment for the payment fragment. A response with a web
 * view URL opens that page in a child PaymentWebFragment, whose callbacks post the invoice later;
 * without a URL, the invoice is posted at once. A failure carrying PAYMENT_REGISTRATION_NOT_FOUND
 * shows a dialog and deletes the stored card, and any other failure goes to the fragment's
 * payment-failed dialog.
 */
package purchase;

import android.view.View;

import app.main2.CreditCardAdapter;

import app.model.CreditCardPayment;

import dialogs.DialogBuilder;

import no.ralmelin.android.purchase.VippsPaymentFragment;
import no.welvador.android.R;

import payment.PaymentData;

import payment2.CardPaymentResponse;

import util.Preconditions;

import webpay.PaymentWebFragment;

import io.reactivex.observers.DisposableSingleObserver;

public final class PaymentRegistrationObserver extends DisposableSingleObserver<Object> {

    public final VippsPaymentFragment purchaseFragment;
    public final PaymentData cardInfo;

    public PaymentRegistrationObserver(VippsPaymentFragment parent, PaymentData cardInfo) {
        this.purchaseFragment = parent;
        this.cardInfo = cardInfo;
    }

    @Override
    public final void onSuccess(Object value) {
        // Any value that is not a CardPaymentResponse throws ClassCastException here.
        CardPaymentResponse response = (CardPaymentResponse) value;
        String invoiceId = response.getPaymentId();
        String authorizationUrl = response.getWebViewUrl();

        VippsPaymentFragment fragment = this.purchaseFragment;
        // A null URL and an empty URL both mean there is no authorization page, so the payment id
        // is used as the invoice id straight away.
        if (authorizationUrl != null && !authorizationUrl.isEmpty()) {
            fragment.showChildFragment(PaymentWebFragment.newInstance(new PaymentCallbacks(this), authorizationUrl, invoiceId));
        } else {
            fragment.postInvoiceEvent(invoiceId);
        }
    }

    @Override
    public final void onError(Throwable failure) {
        if (Preconditions.hasErrorCode("PAYMENT_REGISTRATION_NOT_FOUND", failure)) {
            VippsPaymentFragment fragment = this.purchaseFragment;

            // Display card registration error dialog
            fragment.progressBar.setVisibility(View.INVISIBLE);
            String message = fragment.getString(R.string.exception_card_registration_not_found);
            DialogBuilder.create(fragment.requireContext(), null, message, new DialogBuilder.ActivityClickListener(fragment.getActivity()))
                    .show();

            // Delete current payment method
            CreditCardPayment payment = new CreditCardPayment(cardInfo.name, cardInfo.id);
            CreditCardAdapter.deleteCard(fragment.requireContext(), payment);
        } else {
            VippsPaymentFragment.showPaymentFailed(this.purchaseFragment, failure);
        }
    }

}
