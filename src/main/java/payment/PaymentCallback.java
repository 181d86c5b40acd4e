/*
 * Connects the payment web view to the card payment flow. Closing the view fails the payment as
 * user-cancelled. Completing it hands the payment id to the flow as its payment reference.
 */
package payment;

import webpay.PaymentWebFragment;

public final class PaymentCallback implements PaymentWebFragment.Callbacks {

	public final CreditCardPaymentState payment;

	@Override
	public final void onClose() {
		final TicketDownloader.PaymentFlowBase flow = (TicketDownloader.PaymentFlowBase) payment.flow;
		flow.outer().failPayment("User cancelled", null);
	}

	public PaymentCallback(CreditCardPaymentState payment) {
		this.payment = payment;
	}

	@Override
	public final void onPaymentCompleted(String paymentId) {
		payment.flow.onPaymentReference(paymentId);
	}
}
