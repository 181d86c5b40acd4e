/*
 * Runs a card payment for a created order. start either shows the card agreement screen or goes
 * straight to order creation, and onResult stores the chosen card on the order before starting it.
 * onOrderCreated then sends the payment for the new order with retries and progress text.
 * confirmPayment later updates the payment named by paymentId, and fails without any request while
 * that id is null. Requests run on the io scheduler and report on the main thread.
 */
package payment;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.schedulers.Schedulers;

import app.callbacks.ActionCallback;
import app.callbacks.MultiTaskConsumer;

import payment2.CardPaymentRequest;
import payment2.CardPaymentResponse;

import handlers.ErrorHandler;

import account.ProfileInfo;

import profile.Checkout;
import app.model.CreditCardPayment;
import model.PaymentMethod;
import model.OrderResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import no.ralmelin.android.activity.OrderActivity;
import no.ralmelin.android.exception.payment.PaymentFailedException;

import app.ordersummary.PayexFragment;

import app.sync.PaymentRepository;

import steps.StepAction;

// Credit card payment: pays for the created order and confirms the payment before the ticket is loaded.
public final class CreditCardPaymentState extends PaymentState implements PayexFragment.AgreementCallback {

	public static final Logger LOG = LoggerFactory.getLogger(CreditCardPaymentState.class);

	// id of the payment to confirm
	public String paymentId;

	public final PaymentRepository repository;
	public final Checkout order;
	public final CompositeDisposable disposables;

	public CreditCardPaymentState(final PaymentRepository repository,
	                              final TicketDownloader.PaymentFlowBase flow,
	                              final ProfileInfo profile,
	                              final Checkout order,
	                              final CompositeDisposable disposables) {
		super(flow, profile);
		this.repository = repository;
		this.order = order;
		this.disposables = disposables;
	}

	@Override
	public final void onResult(CreditCardPayment payment) {
		if (payment != null) {
			order.paymentMethod = payment;
			((TicketDownloader.PaymentFlowBase) flow).startPayment();
		} else {
			// A null result, meaning no card was chosen, is reported as a failed payment with
			// status 403.
			final PaymentFailedException error = new PaymentFailedException("PaymentFailedException", 403);
			((TicketDownloader.PaymentFlowBase) flow).onError(error);
		}
	}

	@Override
	public final void onOrderCreated(OrderResponse ticket) {
		// The cast needs the order's payment method to already be a CreditCardPayment, as onResult
		// stores it.
		final CreditCardPayment method = (CreditCardPayment) order.paymentMethod;
		final CardPaymentRequest paymentRequest = new CardPaymentRequest(
			ticket.orderId, method.name, method.registrationId);

		final ProfileInfo profile = this.profile;
		final String profileId = profile.profileId;
		final String token = profile.account;
		final String key = profile.key;
		// The profile id is sent as it is stored, a string.
		Single<CardPaymentResponse> single = repository.api.createPayment(repository.ptaShortName, profileId, token, key, paymentRequest);

		// Kind 0 builds the retry schedule. A refused (400 PAYMENT_REFUSED) or missing (404
		// NOT_FOUND) payment stops it. Other errors are retried after a 5 second delay, with at
		// most two retry signals.
		final PaymentResultMapper poller = new PaymentResultMapper(this, 0);
		final Observable<CardPaymentResponse> responses = single.toObservable();
		final Observable<CardPaymentResponse> repeated = responses.retryWhen(poller);
		// singleOrError turns the retried stream back into one response; the network call runs on
		// io and the callbacks run on the main thread.
		final Single<CardPaymentResponse> scheduled = repeated.singleOrError()
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
		// Subscribing shows the performing-payment progress text through the flow's listener.
		final Single<CardPaymentResponse> paymentIdStream = scheduled.doOnSubscribe(new PaymentStatusConsumer(this, 0));

		final ActionCallback success = new ActionCallback(6, this);
		final MultiTaskConsumer error = new MultiTaskConsumer(3, this, method);
		final ConsumerSingleObserver<CardPaymentResponse> task = new ConsumerSingleObserver<>(success, error);

		paymentIdStream.subscribe(task);
		// Kept in the shared composite so the pending request can be disposed along with the
		// others.
		disposables.add(task);
	}

	@Override
	public final Completable confirmPayment() {
		if (null == paymentId) {
			return Completable.error(new IllegalStateException("Can't confirm payment for Activation Ticket because of null mPaymentId"));
		}

		final ProfileInfo profile = this.profile;
		final String profileId = profile.profileId;
		final String token = profile.account;
		final String key = profile.key;
		// Kind 1 hands the retry decisions to Retries, together with a Forwarder for this state.
		final Completable request = repository.api
			.updatePayment(repository.ptaShortName, profileId, paymentId, token, key)
			.retryWhen(new PaymentResultMapper(this, 1))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());

		// Subscribing shows the completing-payment progress text.
		final Completable progress = request.doOnSubscribe(new PaymentStatusConsumer(this, 1));
		final Completable completion = progress.doOnComplete(new StepAction(1));
		final Completable confirmation = completion.doOnError(new ErrorHandler(4));

		return confirmation;
	}

	@Override
	public final void start() {
		final PaymentMethod method = order.paymentMethod;
		final PaymentType type = method.type;
		// The agreement screen is shown only for mobile card payments that don't carry a stored
		// card yet; any other case goes straight to order creation.
		if (type == PaymentType.CREDIT_CARD_MOBILE && !(method instanceof CreditCardPayment)) {
			final PayexFragment fragment = new PayexFragment();
			fragment.callback = this;

			// The flow's activity must be an OrderActivity, because its result callback displays
			// the fragment; the fragment reports back through the callback set above.
			final OrderActivity.OrderResultCallback listener =
				((OrderActivity) ((TicketDownloader.PaymentFlowBase) flow).outer().activity).resultCallback;
			listener.showAgreement(fragment);
		} else {
			((TicketDownloader.PaymentFlowBase) flow).startPayment();
		}
	}

}
