package cardpayment;

import no.ralmelin.android.exception.payment.PaymentCanceledException;
import payment.CreditCardPaymentState;
import payment.TicketDownloader;
import webpay.PaymentWebFragment;

/**
 * Own piece: the end of a card payment's web checkout: completed, the payment flow goes on with
 * the payment's id; closed, the payment is cancelled.
 */
public final class CheckoutListener implements PaymentWebFragment.Callbacks {
    public final CreditCardPaymentState paymentState;

    public CheckoutListener(CreditCardPaymentState paymentState) {
        this.paymentState = paymentState;
    }

    @Override
    public void onPaymentCompleted(String paymentId) {
        paymentState.flow.onPaymentReference(paymentId);
    }

    @Override
    public void onClose() {
        ((TicketDownloader.PaymentFlowBase) paymentState.flow).onError(new PaymentCanceledException());
    }
}
