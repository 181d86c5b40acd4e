/*
 * Used as a doOnSubscribe hook to show a payment progress message through the TicketDownloader
 * listener. Kind 0 shows the performing-payment text when the payment is created. Any other kind
 * shows the completing-payment text when it is confirmed. The value passed in is ignored.
 */
package payment;

import no.welvador.android.R;

public final class PaymentStatusConsumer implements io.reactivex.functions.Consumer<Object> {

	public final int kind;
	public final CreditCardPaymentState owner;

	@Override
	public final void accept(Object value) {
		final PaymentState state = this.owner;
		switch (kind) {
			case 0: {
				final TicketDownloader outer = ((TicketDownloader.PaymentFlowBase) state.flow).outer();
				outer.listener.onProgress(outer.activity.getString(R.string.status_performing_payment));
				return;
			}
			default: {
				final TicketDownloader outer = ((TicketDownloader.PaymentFlowBase) state.flow).outer();
				outer.listener.onProgress(outer.activity.getString(R.string.status_completing_payment));
				return;
			}
		}
	}

	public PaymentStatusConsumer(CreditCardPaymentState owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}
}
