package payment;

import model.PlacedOrder;
import model.ProfileInfo;

// State that needs no payment confirmation: the flow goes on as soon as the order is created.
public final class ProcessingState extends PaymentState {

	public ProcessingState(TicketDownloader.LoadTicketStep flow, ProfileInfo profile) {
		super(flow, profile);
	}

	@Override
	public final void onOrderCreated(PlacedOrder ticket) {
		// There is no payment reference in this state, so the flow is told null as soon as the
		// order exists.
		flow.onPaymentReference(null);
	}

	@Override
	public final b7.b_2 confirmPayment() {
		// Nothing needs confirming here; this returns the shared j7.d_2.g instance.
		return j7.d_2.g;
	}

	@Override
	public final void start() {
		((TicketDownloader.PaymentFlowBase) flow).startPayment();
	}

}
