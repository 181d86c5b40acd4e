package payment;

import b7.q_2;

import app.callbacks.ActionCallback;
import app.callbacks.MultiTaskConsumer;

import payment2.CardPaymentRequest;
import payment2.CardPaymentResponse;

import handlers.ErrorHandler;

import k7.b0_2;
import k7.e0_2;

import model.Checkout;
import model.CreditCardPayment;
import model.PaymentMethod;
import model.PlacedOrder;
import model.ProfileInfo;

import no.ralmelin.android.activity.OrderActivity;
import no.ralmelin.android.exception.payment.PaymentFailedException;

import app.ordersummary.PayexFragment;

import app.sync.PaymentRepository;

import steps.StepAction;

import types.PaymentType;

// Credit card payment: pays for the created order and confirms the payment before the ticket is loaded.
public final class CreditCardPaymentState extends PaymentState implements PayexFragment.AgreementCallback {

	/**
	 * Logger shared by every credit card payment state.
	 */
	public static final cd.b_2 LOG = cd.c_2.b(CreditCardPaymentState.class);

	// id of the payment to confirm
	public String paymentId;

	public final PaymentRepository api;
	public final Checkout order;
	public final d7.b_2 disposables;

	public CreditCardPaymentState(final PaymentRepository api,
	                              final TicketDownloader.PaymentFlowBase flow,
	                              final ProfileInfo profile,
	                              final Checkout order,
	                              final d7.b_2 disposables) {
		super(flow, profile);
		this.api = api;
		this.order = order;
		this.disposables = disposables;
	}

	@Override
	public final void onResult(CreditCardPayment payment) {
		// A null card result means no usable card was chosen, and it is reported as a 403 payment
		// failure.
		if (payment != null) {
			// Stores the chosen card on the order before creating it, because onOrderCreated casts
			// paymentMethod to CreditCardPayment.
			order.paymentMethod = payment;
			((TicketDownloader.PaymentFlowBase) flow).startPayment();
		} else {
			final PaymentFailedException error = new PaymentFailedException("PaymentFailedException", 403);
			((TicketDownloader.PaymentFlowBase) flow).onError(error);
		}
	}

	@Override
	public final void onOrderCreated(PlacedOrder ticket) {
		final CreditCardPayment method = (CreditCardPayment) order.paymentMethod;
		// Needs the card id and token from the order's card together with the id of the order that
		// was just created.
		final CardPaymentRequest stuff = new CardPaymentRequest(
			ticket.orderId, method.cardId, method.cardToken);

		final ProfileInfo profile = this.profile;
		final Integer profileId = profile.id;
		final String token = profile.token;
		final String key = profile.key;
		// The numeric profile id is sent as a string; a null profile id throws while unboxing.
		q_2<CardPaymentResponse> single = api.api.createPayment(api.tenantId, Integer.toString(profileId.intValue()), token, key, stuff);

		final PaymentResultMapper poller = new PaymentResultMapper(this, 0);
		final b7.e_2 responses = single.l();
		// Re-subscribes to the pay call through PaymentResultMapper kind 0, which limits the
		// repeats to a count of 2 with five seconds between them.
		final b0_2 repeated = new b0_2<>(responses, poller);
		final q_2 scheduled = new e0_2<>(repeated)
			.k(io.reactivex.schedulers.Schedulers.io())
			.h(c7.a_2.a());
		final q_2 paymentIdStream = new n7.f_2<>(scheduled, new PaymentStatusConsumer(this, 0));

		final ActionCallback success = new ActionCallback(6, this);
		final MultiTaskConsumer error = new MultiTaskConsumer(3, this, method);
		final i7.f_2 task = new i7.f_2<>(success, error);

		paymentIdStream.a(task);
		// The subscription is added to the shared disposables, so disposing them cancels the
		// pending payment.
		disposables.c(task);
	}

	@Override
	public final b7.b_2 confirmPayment() {
		// Confirming only works once a payment id has been stored; until then it fails without
		// making any network call.
		if (null == paymentId) {
			return b7.b_2.g(new IllegalStateException("Can't confirm payment for Activation Ticket because of null mPaymentId"));
		}

		final ProfileInfo profile = this.profile;
		final Integer profileId = profile.id;
		final String token = profile.token;
		final String key = profile.key;
		final b7.b_2 request = api.api
			.updatePayment(api.tenantId, Integer.toString(profileId.intValue()), paymentId, token, key)
			.i(new PaymentResultMapper(this, 1))
			.l(io.reactivex.schedulers.Schedulers.io())
			.h(c7.a_2.a());

		// The layers are: show "completing payment" on subscribe, then run StepAction(1) on
		// completion, then pass errors to ErrorHandler(4).
		final j7.j_2 progress = new j7.j_2(request, new PaymentStatusConsumer(this, 1), g7.a_2.d, g7.a_2.c);
		final j7.j_2 completion = new j7.j_2(progress, g7.a_2.d, g7.a_2.d, new StepAction(1));
		final b7.b_2 confirmation = new j7.j_2(completion, g7.a_2.d, new ErrorHandler(4), g7.a_2.c);

		return confirmation;
	}

	@Override
	public final void start() {
		final PaymentMethod method = order.paymentMethod;
		final PaymentType type = method.type;
		// A mobile card payment with no saved card first shows the agreement screen, and onResult
		// picks up the flow after that.
		if (type == PaymentType.CREDIT_CARD_MOBILE && !(method instanceof CreditCardPayment)) {
			final PayexFragment fragment = new PayexFragment();
			fragment.callback = this;

			final OrderActivity.OrderResultCallback listener =
				(OrderActivity.OrderResultCallback) ((TicketDownloader.PaymentFlowBase) flow).outer().listener;
			listener.showAgreement(fragment);
		} else {
			((TicketDownloader.PaymentFlowBase) flow).startPayment();
		}
	}

}
