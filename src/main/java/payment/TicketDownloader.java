/*
 * Carries a purchase from order creation to a downloaded ticket. PaymentFlowBase.startPayment
 * sends currentOrder to the server. CreateOrderObserver stores the returned OrderResponse in
 * ticket and hands it to the PaymentState. The state, or the payment web callback, then passes a
 * reference to a flow step's onPaymentReference: SaveReferenceStep records it on the ticket row,
 * while LoadTicketStep downloads the ticket and has the state confirm payment. Flow and download
 * failures go through handleError, which turns HTTP statuses into ticket row changes whose
 * completion OrderQueryHandler reports. The inner classes share the mutable fields, so loader,
 * currentOrder, orderId and state must be set before startPayment.
 */
package payment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import app.main.BaseApplication;

import prefs.DatasetPreferences;
import data.QueryHandler;
import data.TaskHandler;

import download.DownloadStatus;

import functions.Forwarder;

import loading.CartStore;
import loading.CreateOrderSubscriber;
import app.main2.CreditCardAdapter;
import loading.OrderRequest;
import loading.TicketLoader;

import profile.Checkout;
import app.model.CreditCardPayment;
import model.CheckoutTable;
import model.PaymentMethod;
import model.OrderResponse;
import model.PtaInfo;
import za.ErrorResponse;
import model.TicketContract;
import model.Ticket;

import no.ralmelin.android.activity.OrderActivity;
import no.ralmelin.android.exception.ResponseStatusException;
import no.ralmelin.android.exception.payment.DataSetPaymentException;
import no.ralmelin.android.exception.payment.MissingAgreementException;
import no.ralmelin.android.exception.payment.PaymentCanceledException;
import no.ralmelin.android.exception.payment.PaymentFailedException;
import no.ralmelin.android.exception.payment.SMSPaymentFailedException;
import no.ralmelin.android.exception.payment.SalesCalendarExpiredException;
import no.ralmelin.android.utils.TrustedTime;
import no.welvador.android.R;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import account.ProfileInfo;

import callbacks.Callback;

import net.jalvovia.ApiClient;

import orders.OrderService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.joda.time.DateTime;

import app.sync.PaymentRepository;

import payment.PaymentType;

/**
 * TicketDownloader drives the state of purchasing orders
 * or downloading tickets from the server.
 * <p/>
 * State changes happen through the states taking ownership of
 * calling to the next state.
 */
public final class TicketDownloader {

	public static final Logger LOG = LoggerFactory.getLogger(TicketDownloader.class);

	/**
	 * CreateOrderObserver hands this state the new order, and TicketDownloadObserver asks it to
	 * confirm the payment.
	 */
	public PaymentState state;
	public String orderId;
	public Checkout currentOrder;
	/**
	 * Set by CreateOrderObserver.onResult before the state sees the order. While it is null,
	 * failPayment reports at once instead of deleting a row, and handleError's 402 case changes
	 * nothing; updateStatus and both flow steps need it set.
	 */
	public OrderResponse ticket;
	/**
	 * startPayment reads its profiles and order API, and LoadTicketStep reads its downloader, so
	 * it must be set first.
	 */
	public TicketLoader loader;

	public final Activity activity;
	public final DatasetPreferences store;
	public final PaymentRepository service;
	public final PtaInfo pta;
	public final ProfileInfo profile;
	/** Told each outcome; a purchase may put its own listener in (e.g. one that also e-mails the receipt). */
	public ResultListener listener;
	/** Where the purchase's receipt goes, if anywhere. */
	public String email;
	public final TaskHandler taskHandler;
	public final CompositeDisposable disposables;

	public TicketDownloader(final Activity activity,
	                        final DatasetPreferences store,
	                        final PaymentRepository service,
	                        final PtaInfo pta,
	                        final ProfileInfo profile,
	                        final OrderActivity.OrderResultCallback listener,
	                        final TaskHandler taskHandler,
	                        final CompositeDisposable disposables) {
		this.activity = activity;
		this.store = store;
		this.service = service;
		this.pta = pta;
		this.profile = profile;
		this.listener = listener;
		this.taskHandler = taskHandler;
		this.disposables = disposables;
	}

	/**
	 * Chooses the reaction by HTTP status. 400 and 403 go through failPayment. 402 marks the
	 * ticket row NOT_DOWNLOADED. 404 either drops a stored card whose agreement is gone or marks
	 * the ticket EXPIRED. 410 marks it ALREADY_DOWNLOADED. Other statuses and other exception
	 * types go to the listener unchanged.
	 */
	public static void handleError(final TicketDownloader outer, final Throwable error) {
		final ResultListener listener = outer.listener;

		if (error instanceof ResponseStatusException) {
			final ResponseStatusException problem = (ResponseStatusException) error;
			final Activity activity = outer.activity;

			switch (problem.statusCode) {
				case 400:
					LOG.warn("Purchase failed due to 'Generic Payment Error'", error);
					outer.failPayment("Generic Payment Error", error);
					break;
				case 402: {
					LOG.warn("Download failed due to 'Payment not initiated'", error);
					if (null != outer.ticket) {
						final ContentValues values = new ContentValues();
						values.put("status", TicketContract.Status.NOT_DOWNLOADED.name());

						final QueryHandler handler = new OrderQueryHandler(
							activity.getContentResolver(),
							listener,
							outer.store);

						BaseApplication.instance.initDependencies();
						// Token 1 carries the exception as cookie, so OrderQueryHandler reports it
						// as an SMSPaymentFailedException once the status is written.
						handler.startUpdate(1,
							problem,
							TicketContract.contentUri("no.welvador.android.provider"),
							values,
							new String[]{outer.ticket.orderId});
					}
					break;
				}
				case 403:
					LOG.warn("Download failed due to 'Payment Rejected'", error);
					outer.failPayment("Payment Rejected", error);
					break;
				case 404:
					final Checkout order = outer.currentOrder;
					boolean handled = false;

					// A 404 counts as a lost agreement only when PaymentFlowBase.onError has
					// already rewrapped it as a MissingAgreementException and the order was paid
					// with a stored card. That card is then deleted locally.
					if (error instanceof MissingAgreementException
						&& null != order) {
						final PaymentMethod payment = order.paymentMethod;
						if (null != payment
							&& payment instanceof CreditCardPayment) {
							CreditCardAdapter.deleteCard(activity, (CreditCardPayment) payment);
							listener.onError(error);
							handled = true;
						}
					}

					// Any other 404 marks the ticket EXPIRED; updateStatus needs ticket to be set.
					if (!handled) {
						outer.updateStatus(TicketContract.Status.EXPIRED);

						LOG.warn("Download failed due to 'Order Expired'", error);
						listener.onError(error);
					}
					break;
				case 410:
					LOG.warn("Download failed due to 'Already Downloaded'", error);

					final TicketContract.Status status = TicketContract.Status.ALREADY_DOWNLOADED;
					outer.updateStatus(status);

					listener.onError(error);
					break;
				default:
					LOG.warn("Download failed due to {}", error.getMessage(), error);

					listener.onError(error);
					break;
			}
		} else {
			listener.onError(error);
		}
	}

	/**
	 * Stamps the current order with the TrustedTime clock through a CartStore built on the
	 * activity and task handler; with no current order nothing is written.
	 */
	public static void updateTicketTime(final TicketDownloader outer) {
		final CartStore cartThingy = new CartStore(
			outer.activity,
			outer.taskHandler);

		final Checkout order = outer.currentOrder;
		if (null != order) {
			final DateTime time = TrustedTime.currentDateTime();
			CartStore.updatePurchaseTime(cartThingy.database, order, time);
		}
	}

	/**
	 * With an order response, deletes its ticket row with token 3, and OrderQueryHandler reports
	 * after the delete. A non-null error becomes a PaymentFailedException and a null one a
	 * PaymentCanceledException. Without an order response, a PaymentFailedException is reported at
	 * once. In both paths a non-null error must be a ResponseStatusException, and the second path
	 * also needs it non-null.
	 */
	public final void failPayment(final String logMsg, final Throwable error) {
		final OrderResponse ticket = this.ticket;
		if (null != ticket) {
			final String id = ticket.orderId;

			final QueryHandler handler = new OrderQueryHandler(
				activity.getContentResolver(),
				listener,
				store);

			BaseApplication.instance.initDependencies();
			handler.startDelete(3,
				error,
				TicketContract.contentUri("no.welvador.android.provider"),
				"orderId=?",
				new String[]{id});

			LOG.warn("Payment failed. {}", logMsg);
		} else {
			final ResultListener listener = this.listener;

			final String msg = error.getMessage();

			final ResponseStatusException cause = (ResponseStatusException) error;
			final Throwable failure = new PaymentFailedException(msg, cause.statusCode);
			listener.onError(failure);
		}
	}

	/**
	 * Writes the status to the ticket row with token 2, which OrderQueryHandler ignores on
	 * completion, so callers report the error themselves; ticket must be non-null.
	 */
	public final void updateStatus(final TicketContract.Status status) {
		final ContentValues values = new ContentValues();
		values.put("status", status.name());

		final String id = ticket.orderId;

		final QueryHandler handler = new OrderQueryHandler(
			activity.getContentResolver(),
			listener,
			store);

		BaseApplication.instance.initDependencies();
		handler.startUpdate(2,
			id,
			TicketContract.contentUri("no.welvador.android.provider"),
			values,
			new String[]{id});

		LOG.warn("Download failed: {} {}", id, status.name());
	}

	/**
	 * Shared base of the two flow steps: it routes errors into handleError and creates the order,
	 * and subclasses supply onPaymentReference.
	 */
	public abstract class PaymentFlowBase implements PaymentFlow, PaymentFlow.ResultListener {

		@Override
		public final void onError(Throwable error) {
			final TicketDownloader outer = TicketDownloader.this;
			// During a card payment, an error whose body has code NOT_FOUND and a message starting
			// with PaymentAgreement is rewrapped as a MissingAgreementException. With status 404,
			// handleError then deletes the stored card.
			if (outer.state instanceof CreditCardPaymentState
				&& error instanceof ResponseStatusException) {

				final ResponseStatusException problem = (ResponseStatusException) error;
				if (problem.hasBody) {
					final ErrorResponse serverError = problem.body;
					if ("NOT_FOUND".equals(serverError.code)) {
						final String agreementId = serverError.message;
						if (null != agreementId && agreementId.startsWith("PaymentAgreement")) {
							error = new MissingAgreementException(problem);
						}
					}
				}
			}

			handleError(outer, error);
		}

		/**
		 * Creates the order off the main thread. Single.just(4) is fed into OrderRequest, and
		 * CreateOrderSubscriber reports to a fresh CreateOrderObserver on the main thread. A
		 * missing profile fails at once through that observer, which hands the
		 * NullPointerException to the listener.
		 */
		public final void startPayment() {
			final TicketDownloader outer = TicketDownloader.this;
			final TicketLoader loader = outer.loader;
			final Checkout order = outer.currentOrder;
			final String orderId = outer.orderId;
			final String ptaId = outer.pta.id;
			final CreateOrderObserver observer = outer.new CreateOrderObserver();

			// The profile is read from the loader at call time, not from the profile field set in
			// the constructor.
			final ProfileInfo profile = loader.profiles.profileInfo();
			if (profile == null) {
				observer.onError(new NullPointerException("MobileProfile was null"));
			} else {
				final OrderService orderApi = loader.orderApi;
				final Single<Integer> start = Single.just(4);
				final OrderRequest request = new OrderRequest(orderApi);
				start.flatMap(request)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new CreateOrderSubscriber(loader, observer, order, orderId, profile, ptaId));
			}
		}

		public final TicketDownloader outer() {
			return TicketDownloader.this;
		}
	}

	/**
	 * Keeps the payment reference by writing it into the ticket row as transactionReferenceId.
	 * Afterwards it stamps the purchase time and reports the order id as the result. A null
	 * reference fails with a NullPointerException through onError.
	 */
	public final class SaveReferenceStep extends PaymentFlowBase {
		@Override
		public final void onPaymentReference(final String reference) {
			if (null == reference) {
				onError(new NullPointerException("Payment data was null"));
				return;
			}

			final ContentValues values = new ContentValues();
			values.put("transactionReferenceId", reference);

			// The purchase time and the result wait for onUpdateComplete, so the listener hears of
			// success only after the reference is stored.
			final QueryHandler handler = new QueryHandler(activity.getContentResolver()) {
				@Override
				public final void onUpdateComplete(final int token, final Object result) {
					updateTicketTime(TicketDownloader.this);

					final TicketDownloader.ResultListener listener = TicketDownloader.this.listener;
					listener.onResult(ticket.orderId);
				}
			};
			BaseApplication.instance.initDependencies();
			handler.startUpdate(0,
				null,
				TicketContract.contentUri("no.welvador.android.provider"),
				values,
				new String[]{ticket.orderId});
		}
	}

	/**
	 * Downloads the QR ticket image for the order response. Premium SMS orders show a
	 * waiting-for-payment message and pass waitMsg true to the downloader; other orders show a
	 * loading message.
	 */
	public final class LoadTicketStep extends PaymentFlowBase {
		@Override
		public final void onPaymentReference(final String paymentRef) {
			final boolean waitMsg;
			if (PaymentType.PREMIUM_SMS.name().equals(ticket.paymentType)) {
				listener.onProgress(activity.getString(R.string.status_waiting_for_payment));
				waitMsg = true;
			} else {
				listener.onProgress(activity.getString(R.string.status_loading_ticket));
				waitMsg = false;
			}

			final OrderResponse info = ticket;
			final TicketLoader loader = TicketDownloader.this.loader;
			final TicketDownloadObserver observer = new TicketDownloadObserver();
			final Context context = loader.context;
			final int size = context.getResources().getDimensionPixelSize(R.dimen.qr_code_display_size);
			loader.downloader.loadTicketImage(loader.ticketFor(info),
				size,
				new TicketLoader.DownloadCallback(context, loader.store, observer, info),
				ApiClient.RetryDelay.TICKET_DOWNLOAD_RETRY_DELAY,
				1,
				waitMsg);
		}
	}

	public final class TicketDownloadObserver extends Callback {

		public final TicketDownloader outer() {
			return TicketDownloader.this;
		}

		@Override
		public final void onError(final Throwable error) {
			LOG.error("Ticket download failed", error);
			handleError(TicketDownloader.this, error);
		}

		@Override
		public final void onProgress(final Object progress) {
			final String message = (String) progress;
			// Only the retry-delay signal changes the message shown; other progress values are
			// dropped.
			if (DownloadStatus.RETRY_DELAY_KEY.equals(message)) {
				// the ticket loading is delayed, so tell the user why it takes longer
				final ResultListener listener = TicketDownloader.this.listener;
				listener.onProgress(activity.getString(R.string.status_waiting_for_payment)
					+ activity.getString(R.string.status_loading_ticket_long));
			}
		}

		@Override
		public final void onResult(final Object result) {
			final Ticket tickets = (Ticket) result;
			if (null == tickets) {
				onError(new NullPointerException("Result was null"));
				return;
			}

			// A downloaded ticket triggers payment confirmation through the current state; for
			// example, ProcessingState completes at once. Completion runs DownloadCompleteAction
			// with the ticket, and an error goes to a Forwarder built on the listener. The
			// observer joins the shared disposables.
			final Completable confirmation = state.confirmPayment();
			final DownloadCompleteAction onComplete = new DownloadCompleteAction(this, tickets, 0);
			final Forwarder onFailure = new Forwarder(5, listener);
			final CallbackCompletableObserver observer = new CallbackCompletableObserver(onFailure, onComplete);
			confirmation.subscribe(observer);
			disposables.add(observer);
		}
	}

	/**
	 * Handles order creation failures. 403 deletes the checkout rows and reports a
	 * DataSetPaymentException. 400 with code INVALID_ORDER becomes a SalesCalendarExpiredException
	 * carrying the order's sales period. Anything else reaches the listener unchanged.
	 */
	public final class CreateOrderObserver extends Callback {
		@Override
		public final void onError(final Throwable t) {
			LOG.error("Create order failed", t);
			if (t instanceof ResponseStatusException) {
				final ResponseStatusException problem = (ResponseStatusException) t;
				final ErrorResponse octopus = problem.body;

				if (problem.statusCode == 403) {
					final ContentResolver resolver = activity.getContentResolver();
					final DatasetPreferences info = TicketDownloader.this.store;
					final ResultListener listener = TicketDownloader.this.listener;

					final QueryHandler handler = new OrderQueryHandler(resolver, listener, info);

					BaseApplication.instance.initDependencies();
					// The delete runs with no selection; token 4 makes OrderQueryHandler send the
					// DATA_SET_PRODUCT action intent once it finishes.
					handler.startDelete(4, null, CheckoutTable.contentUri("no.welvador.android.provider"), null, null);

					listener.onError(new DataSetPaymentException(problem));
					return;
				}

				// A 400 without a body has an empty one (HttpErrors), whose code is none of these.
				if (problem.statusCode == 400
					&& "INVALID_ORDER".equals(octopus.code)) {
					final ResultListener listener = TicketDownloader.this.listener;
					final Checkout order = TicketDownloader.this.currentOrder;

					final SalesCalendarExpiredException error = new SalesCalendarExpiredException(problem, order.salesPeriod);
					listener.onError(error);
					return;
				}
			}

			final ResultListener listener = TicketDownloader.this.listener;
			listener.onError(t);
		}

		@Override
		public final void onProgress(final Object progress) {
			// Any progress value shows the sending-order text.
			final ResultListener listener = TicketDownloader.this.listener;
			listener.onProgress(activity.getString(R.string.status_sending_order));
		}

		/**
		 * The new order we got as a result of the placed order
		 */
		@Override
		public final void onResult(final Object result) {
			final OrderResponse ticket = (OrderResponse) result;

			// The response is stored before the state is told, because the flow steps and
			// handleError read ticket later.
			TicketDownloader.this.ticket = ticket;
			state.onOrderCreated(ticket);
		}

	}

	/**
	 * Reacts when the asynchronous row changes finish, chosen by token. Delete 3 reports payment
	 * failure or cancellation, delete 4 sends the DATA_SET_PRODUCT intent through
	 * DownloadIntentService, and update 1 reports an SMS payment failure. Other tokens do nothing.
	 */
	public static final class OrderQueryHandler extends QueryHandler {

		public final ResultListener listener;
		public final DatasetPreferences store;

		public OrderQueryHandler(final ContentResolver resolver,
		                         final ResultListener listener,
		                         final DatasetPreferences store) {
			super(resolver);
			this.listener = listener;
			this.store = store;
		}

		@Override
		public final void onDeleteComplete(final int token, final Object cookie) {
			if (token == 3) {
				final Throwable error = (Exception) cookie;
				if (null != error) {
					final ResponseStatusException problem = (ResponseStatusException) error;
					listener.onError(new PaymentFailedException(error.getMessage(), problem.statusCode));
				} else {
					listener.onError(new PaymentCanceledException());
				}
			} else if (token == 4) {
				no.ralmelin.android.service.DownloadIntentService.sendActionIntent(store.context, "no.ralmelin.android.DATA_SET_PRODUCT");
			}
		}

		@Override
		public final void onUpdateComplete(final int token, final Object cookie) {
			if (token == 1) {
				final SMSPaymentFailedException error = new SMSPaymentFailedException((ResponseStatusException) cookie);
				listener.onError(error);
			}
		}
	}

	/**
	 * Progress and result values are strings; SaveReferenceStep reports the order id as the
	 * result.
	 */
	public abstract static class ResultListener extends Callback<String, String> {
	}
}
