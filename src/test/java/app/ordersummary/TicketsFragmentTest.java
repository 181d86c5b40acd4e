/*
 * Signs up a customer through the app's own API and places one invoiced order. The test then
 * writes five tickets straight into the provider with different statuses, list orders and payment
 * methods. The fragment is added to a bare AppCompat activity, and the test waits until three
 * tickets are listed and the profile has loaded. It checks the first two order ids and that only
 * the expired ticket starts a selection. Finally, it asks for a receipt to a typed address through
 * the dialog and waits for the server to record it.
 */
package app.ordersummary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import api.TicketingApi;
import app.main.BaseApplication;
import model.OrderRequest;
import model.OrderResponse;
import model.TicketContract;
import no.welvador.android.R;
import payment.PaymentType;
import profile.MobileProfile;
import salesserver.SalesServer;
import testing.Await;
import testing.AppSettings;
import testing.Customers;

/**
 * The My tickets tab as the tab pager hosts it (a fragment of an AppCompat activity), in the real
 * InnApplication against the stand-in sales server: the list of stored tickets and the receipt
 * e-mail resent for a selected one.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TicketsFragmentTest {
    private static final String PTA = "welvador";
    private static final String PASSWORD = "secret-pass";
    private SalesServer server;
    private BaseApplication app;

    @Before
    public void startServerThenApp() throws Exception {
        server = SalesServer.start(0);
        AppSettings.pointAppAt(server.baseUrl());
        app = (BaseApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Every wait in this test goes through this helper, so all waits share the same Await.until
     * arguments.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        Await.until(done, 1500, false);
    }

    /** A signed-up customer with one paid (invoiced) ticket order. */
    private OrderResponse customerWithOrder() {
        // The profile store's API client is used, so the sign-up and order go through the same
        // client the app itself uses.
        TicketingApi api = app.profileStore.api;
        MobileProfile profile = Customers.signUp(app, api, server, "91000011", PASSWORD);
        OrderRequest order = new OrderRequest();
        // Invoice payment for one unit of product 101 in zone 1. The order id the server returns
        // is given to the expired ticket below, so the receipt request names a real order.
        order.paymentMethod = PaymentType.INVOICE.id;
        order.productMedium = 1;
        order.products = List.of(Map.of("productId", 101, "count", 1));
        order.fromZone = 1;
        order.toZone = 1;
        return api.createSingleTicketOrder(profile.customerId, PASSWORD, PTA, order, null).blockingGet();
    }

    /**
     * Writes the row directly through the provider, with the status stored by enum name and the
     * payment method by its id.
     */
    private void storeTicket(String orderId, TicketContract.Status status, int listStatusOrder, PaymentType paidWith) {
        ContentValues values = new ContentValues();
        values.put("orderId", orderId);
        values.put("productGroup", "Enkeltbillett");
        values.put("status", status.name());
        values.put("listStatusOrder", listStatusOrder);
        values.put("paymentMethodId", paidWith.id);
        app.getContentResolver().insert(TicketContract.contentUri("no.welvador.android.provider"), values);
    }

    @Test
    public void listsTheShownTicketsAndResendsTheReceiptOfASelectedOne() throws Exception {
        OrderResponse order = customerWithOrder();
        // Three of these are meant to be listed: the active ticket, the expired one that carries
        // the real order id, and the undownloaded one paid by premium SMS.
        storeTicket("active-1", TicketContract.Status.ACTIVE, 2, PaymentType.INVOICE);
        storeTicket(order.orderId, TicketContract.Status.EXPIRED, 1, PaymentType.INVOICE);
        storeTicket("sms-1", TicketContract.Status.NOT_DOWNLOADED, 0, PaymentType.PREMIUM_SMS);
        // Not shown: downloaded again elsewhere, and not downloaded but paid by card.
        storeTicket("copy-1", TicketContract.Status.ALREADY_DOWNLOADED, 0, PaymentType.INVOICE);
        storeTicket("card-1", TicketContract.Status.NOT_DOWNLOADED, 0, PaymentType.CREDIT_CARD_MOBILE);

        // setup() takes the activity through creation to resumed, so commitNow attaches and starts
        // the fragment at once.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TicketsFragment fragment = new TicketsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The list fills once the loader delivers; the profile (with its e-mail) loads on start.
        ListView list = fragment.getListView();
        // A count of exactly 3 shows the two hidden tickets were left out. Waiting on the profile
        // as well means the receipt steps start only after it has loaded.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3
                && fragment.accountProvider.profile != null);
        // Position 0 must be the active ticket and position 1 the expired ticket with the real
        // order.
        assertEquals("active-1", orderIdAt(fragment, 0));
        assertEquals(order.orderId, orderIdAt(fragment, 1));

        // An active ticket cannot be selected; an expired one starts the selection.
        fragment.onItemLongClick(list, null, 0, 0);
        assertNull(fragment.actionMode);
        fragment.onItemLongClick(list, null, 1, 0);
        assertNotNull(fragment.actionMode);

        // Runs the send-receipt menu action directly. The dialog it opens takes the address, and
        // its positive button sends the request.
        fragment.actionMode.getMenu().performIdentifierAction(R.id.action_send_receipt_for_ticket, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((AutoCompleteTextView) dialog.findViewById(R.id.de_autocomplete_email)).setText("kari@example.no");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The wait ends once the server has recorded any receipt for the order. The checks then
        // require exactly the typed address and require that sending ended the selection.
        await(() -> !server.receiptEmails(order.orderId).isEmpty());
        assertEquals(List.of("kari@example.no"), server.receiptEmails(order.orderId));
        assertNull(fragment.actionMode);
    }

    /**
     * The adapter's item for a position is its cursor moved to that row, so the orderId column is
     * read straight from it.
     */
    private static String orderIdAt(TicketsFragment fragment, int position) {
        Cursor cursor = (Cursor) fragment.adapter.getItem(position);
        return cursor.getString(cursor.getColumnIndexOrThrow("orderId"));
    }
}
