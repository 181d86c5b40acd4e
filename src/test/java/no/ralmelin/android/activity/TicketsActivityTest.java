/*
 * Checks that a ticket ordered directly through the ticketing API, as if from another phone, is
 * downloaded when the app launches. It checks that the ticket is listed under My tickets with its
 * product name and opens in the ticket screen with its name, validity period and QR code. It also
 * checks that its receipt can be e-mailed to two addresses, one after the other. The default time
 * zone is fixed to Europe/Oslo for the test and reset in the teardown. The expected validity text
 * is built here from the ticket screen's own cursor with the same DateUtils flags, so the check
 * compares the formatting rather than fixed times.
 */
package no.ralmelin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.app.AlertDialog;

import androidx.appcompat.widget.Toolbar;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import api.TicketingApi;
import app.main.BaseApplication;
import model.OrderRequest;
import model.OrderResponse;
import no.ralmelin.android.utils.TrustedTime;
import no.welvador.android.R;
import profile.MobileProfile;
import salesserver.SalesServer;
import testing.AppRunner;
import testing.AppSettings;
import testing.Customers;
import testing.Phone;

/** A bought ticket, as the app downloads it on its start, opened from My tickets with its QR code. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TicketsActivityTest {
    private SalesServer server;
    private Application app;

    @Before
    public void startServerThenApp() throws Exception {
        server = SalesServer.start(0);
        AppSettings.pointAppAt(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        // Passing null makes TimeZone fall back to the system default on its next use, undoing the
        // zone set in the test for later tests in the same JVM.
        TimeZone.setDefault(null);
    }

    @Test
    public void aTicketOpensFromMyTicketsWithItsQrCodeAndSendsItsReceipt() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Oslo"));
        TicketingApi api = ((BaseApplication) app).profileStore.api;
        MobileProfile profile = Customers.signUp(app, api, server, "91000021", "secret-pass");
        // Bought on another phone, by invoice: one adult in zone 1.
        OrderRequest order = new OrderRequest();
        order.paymentMethod = 3;
        order.productMedium = 1;
        order.products = List.of(Map.of("productId", 101, "count", 1));
        order.fromZone = 1;
        order.toZone = 1;
        // blockingGet waits for the order call, so the order exists on the server before the app
        // launches; its orderId is used later to look up the receipt e-mails.
        OrderResponse bought = api.createSingleTicketOrder(profile.customerId, "secret-pass", "welvador", order, null)
                .blockingGet();

        Phone phone = Phone.launch();
        DataGrafikkActivity main = phone.runUntilShown(DataGrafikkActivity.class);
        // The list view exists only once that page is built, hence the null check in the wait that
        // follows.
        main.tabLayout.getTabAt(1).select();
        phone.runUntil(() -> main.findViewById(android.R.id.list) != null
                && ((ListView) main.findViewById(android.R.id.list)).getCount() == 1, 20);
        // Named once the product data set is down.
        ListView tickets = main.findViewById(android.R.id.list);
        // Each poll builds row 0 afresh from the adapter with no convert view and reads its text1
        // view.
        phone.runUntil(() -> "Enkeltbillett".equals(((TextView) tickets.getAdapter().getView(0, null, tickets)
                .findViewById(android.R.id.text1)).getText().toString()), 20);
        tickets.performItemClick(null, 0, tickets.getItemIdAtPosition(0));

        TicketsActivity ticket = phone.runUntilShown(TicketsActivity.class);
        // The details text is split on newlines: part 0 holds the product name and part 3 the
        // validity range.
        String[] details = ((TextView) ticket.findViewById(R.id.ticket_details)).getText().toString().split("\n");
        assertEquals("Enkeltbillett", details[0]);
        // Valid from and to, in the phone's zone.
        Cursor shown = ticket.adapter.cursor;
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
        // Cursor columns 6 and 7 are parsed with TrustedTime's formatter and formatted with date
        // and time flags, then joined by an en dash, the form expected on details part 3.
        assertEquals(DateUtils.formatDateTime(app, TrustedTime.formatter.parseMillis(shown.getString(6)), flags) + " – "
                + DateUtils.formatDateTime(app, TrustedTime.formatter.parseMillis(shown.getString(7)), flags), details[3]);
        phone.runUntil(() -> ticket.findViewById(R.id.qr_code_image) != null, 10);
        // A drawable on the QR view shows the code has been set on it, once the view exists.
        assertNotNull(((ImageView) ticket.findViewById(R.id.qr_code_image)).getDrawable());

        // The receipt of the shown ticket, from the toolbar's menu, to each address given in turn.
        for (String address : new String[]{"kari@example.com", "ola@example.com"}) {
            ((Toolbar) ticket.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_send_receipt, 0);
            // getLatestDialog returns the dialog opened by the menu action just performed, so each
            // pass of the loop fills in its own dialog.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((AutoCompleteTextView) dialog.findViewById(R.id.de_autocomplete_email)).setText(address);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The loop waits until the server has recorded a receipt for this order sent to this
            // address, so the second send starts only after the first arrived.
            phone.runUntil(() -> server.receiptEmails(bought.orderId).contains(address), 10);
        }
    }
}
