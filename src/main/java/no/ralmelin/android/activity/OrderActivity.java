package no.ralmelin.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.inject.Inject;

import account.ProfileInfo;
import app.callbacks.MultiDialogClickListener;
import app.callbacks.OrderCancelListener;
import app.callbacks.OrderResultDismissListener;
import app.callbacks.ReceiptDismissListener;
import app.main2.PtaSyncManager;
import app.ordersummary.BackPressHandler;
import app.ordersummary.OrderSummaryFragment;
import app.ordersummary.PayexFragment;
import app.ordersummary.ProgressFragment;
import app.sync.ElementRepository;
import app.sync.TicketSync;
import data.TaskHandler;
import dialogs.Dialogs;
import loading.TicketLoader;
import model.OrderResponse;
import net.jalvovia.ApiClient;
import no.ralmelin.android.exception.payment.DataSetPaymentException;
import no.ralmelin.android.exception.payment.SalesCalendarExpiredException;
import no.ralmelin.android.purchase.ManualActivationActivity;
import no.welvador.android.R;
import orders.OrderService;
import payment.ProcessingState;
import payment.TicketDownloader;
import prefs.DatasetPreferences;

/**
 * The order screen. It shows the order summary of the order it is started with
 * (extras "Order", "extra_product_group", "extra_calendars", "extra_source") and runs the card or
 * invoice payment of that order (paymentFlow) behind a progress page. It finishes with
 * RESULT_BOUGHT and the order id (extra "QRTicketID") once the ticket is stored, or with the
 * summary's results.
 */
public final class OrderActivity extends BaseActivity {
    public static final Logger log = LoggerFactory.getLogger(OrderActivity.class);
    /** A bought order's result, with its ticket (QRTicketID): the Buy tab opens it (its RESULT_PRODUCT_EDIT). */
    public static final int RESULT_BOUGHT = 2;

    @Inject public ApiClient client;
    @Inject public PtaSyncManager ptaSyncManager;
    @Inject public OrderService orderService;
    @Inject public TicketSync ticketSync;
    /** The PTA's information (where a failed order's help entry is looked up). */
    @Inject public ElementRepository elementRepository;

    /** The stored profile that pays. */
    public ProfileInfo customer;
    /** The PTA the order is for. */
    public String reference;
    public DatasetPreferences datasetPreferences;
    public TicketDownloader paymentFlow;
    public ProgressFragment progressFragment;
    public OrderResultCallback resultCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same object as settings.
        datasetPreferences = settings;
        customer = settings.profileInfo();
        reference = ptaSyncManager.ptaId;
        resultCallback = new OrderResultCallback(this);
        // The payment flow is built on every create, a restored one too, so it exists before any
        // result or callback. Only the first page depends on savedInstanceState.
        paymentFlow = new TicketDownloader(this, settings, sessionManager, ptaSyncManager.getPta(), customer,
                resultCallback, new TaskHandler(), disposables);
        paymentFlow.loader = new TicketLoader(this, settings, orderService, client, ticketSync);
        // After a restore, the fragment manager brings back the shown pages; adding the summary
        // again would stack a second one.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        Bundle args = new Bundle();
        // The extra "Order" becomes the summary's "extra_order"; the other three keep their keys.
        args.putSerializable("extra_order", intent.getSerializableExtra("Order"));
        args.putSerializable("extra_product_group", intent.getSerializableExtra("extra_product_group"));
        args.putSerializable("extra_calendars", intent.getSerializableExtra("extra_calendars"));
        args.putSerializable("extra_source", intent.getSerializableExtra("extra_source"));
        OrderSummaryFragment summary = new OrderSummaryFragment();
        summary.setArguments(args);
        // Not on the back stack, so back from the summary leaves the screen unless the summary
        // handles it.
        showFragment(summary, OrderSummaryFragment.class.getSimpleName(), false);
    }

    /** The shown page handles back first (the summary returns its rebuilt order). */
    @Override
    public void onBackPressed() {
        // Only the page in android.R.id.content is asked.
        Fragment top = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (top instanceof BackPressHandler && ((BackPressHandler) top).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * A Vipps purchase (requests 1 and 2, ManualActivationActivity), once paid: its ticket is loaded
     * and stored as an invoice's is, then the payment flow ends this screen (resultCallback).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a paid result with data is taken; any other result leaves the screen as it was.
        if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK && data != null) {
            OrderResponse salesOrder = (OrderResponse) data.getSerializableExtra(
                    ManualActivationActivity.Companion.getRESULT_SALES_ORDER_KEY().key);
            // The ticket and the state are set before onOrderCreated, so the loading step sees
            // this order.
            paymentFlow.ticket = salesOrder;
            // The flow starts at the ticket-loading step with this order, as after an invoice
            // payment.
            paymentFlow.state = new ProcessingState(paymentFlow.new LoadTicketStep(), customer);
            paymentFlow.state.onOrderCreated(salesOrder);
        }
    }

    /** The payment flow's outcomes, shown on this screen. */
    public static class OrderResultCallback extends TicketDownloader.ResultListener {
        public final OrderActivity activity;

        public OrderResultCallback(OrderActivity activity) {
            this.activity = activity;
        }

        /**
         * A product no longer on sale says so and ends the order (result 0); an order the server
         * refused (DataSetPaymentException) ends it with result 8; any other failure offers the
         * PTA's problem report, and ends it with result 5.
         */
        @Override
        public void onError(Throwable error) {
            // Every failure is logged with its stack trace before any dialog is shown.
            log.warn("Purchase failed", error);
            if (error instanceof SalesCalendarExpiredException) {
                Dialogs.createInfoDialog(activity, activity.paymentFlow.currentOrder.label,
                        new ReceiptDismissListener(0, activity)).show();
                return;
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.dialog_error_title)
                    .setMessage(String.valueOf(error.getMessage()));
            if (error instanceof DataSetPaymentException) {
                dialog.setPositiveButton(R.string.ok, null).setOnDismissListener(new OrderResultDismissListener(0, activity));
            } else {
                // OK cancels rather than dismisses, so OrderCancelListener runs both for OK and
                // for the back key.
                dialog.setPositiveButton(R.string.order_report_problem, new MultiDialogClickListener(1, activity))
                        .setNegativeButton(R.string.ok, (shown, which) -> shown.cancel())
                        .setOnCancelListener(new OrderCancelListener(activity));
            }
            dialog.show();
        }

        @Override
        public void onProgress(String progress) {
            // The progress page may not be shown yet; updates that come before it are dropped.
            if (activity.progressFragment != null) {
                activity.progressFragment.setMessage(progress);
            }
        }

        @Override
        public void onResult(String orderId) {
            // The order id goes back as QRTicketID, and the Buy tab opens that ticket.
            activity.setResult(RESULT_BOUGHT, new Intent().putExtra("QRTicketID", orderId));
            activity.finish();
        }

        /** Shows the page the payment goes on in (e.g. the card issuer's web checkout). */
        public void showCheckout(Fragment fragment, String tag, boolean addToBackStack) {
            activity.showFragment(fragment, tag, addToBackStack);
        }

        /** Shows the card agreement page before a card payment. */
        public void showAgreement(PayexFragment fragment) {
            activity.showFragment(fragment, PayexFragment.class.getSimpleName(), true);
        }
    }
}
