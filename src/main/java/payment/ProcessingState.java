package payment;

import model.OrderResponse;
import account.ProfileInfo;

import io.reactivex.Completable;

// State that needs no payment confirmation: the flow goes on as soon as the order is created.
public final class ProcessingState extends PaymentState {

	public ProcessingState(TicketDownloader.LoadTicketStep flow, ProfileInfo profile) {
		super(flow, profile);
	}

	@Override
	public final void onOrderCreated(OrderResponse ticket) {
		// There is no payment reference in this state, so the flow is told null as soon as the
		// order exists.
		flow.onPaymentReference(null);
	}

	@Override
	public final Completable confirmPayment() {
		// Nothing needs confirming here; this returns the shared completed instance.
		return Completable.complete();
	}

	@Override
	public final void start() {
		((TicketDownloader.PaymentFlowBase) flow).startPayment();
	}

}
