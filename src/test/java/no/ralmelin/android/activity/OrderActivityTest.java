package no.ralmelin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;


import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import api.TicketingApi;
import app.main.BaseApplication;
import app.model.CreditCardPayment;
import app.main2.PtaSyncManager;
import app.main2.TicketsPagerAdapter;
import app.order.OrderEditFragment;
import app.order.ProductListFragment;
import app.order.ProductOrderFragment;
import model.CreditCardTable;
import model.OrderResponse;
import no.ralmelin.android.gui.view.GenericRowView;
import no.ralmelin.android.information.InformationActivity;
import model.PaymentMethod;
import model.Price;
import model.ProviderUris;
import model.TicketCategory;
import model.TicketContract;
import no.welvador.android.R;
import profile.Checkout;
import profile.MobileProfile;
import salesserver.SalesServer;
import testing.Await;
import testing.AppSettings;
import testing.Customers;
import testing.Phone;
import widgets.TicketRowView;
import za.GeographySnapshot;

/**
 * The order screen as the ticket screens open it (extras "Order" and "extra_product_group"): the
 * summary's confirm pays an invoice order in the real InnApplication against the stand-in sales
 * server.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OrderActivityTest {
    private static final String PTA = "welvador";
    private static final String PASSWORD = "secret-pass";
    private SalesServer server;
    private Application app;
    private TicketingApi api;

    @Before
    public void startServerThenApp() throws Exception {
        // Port 0 gives a free port, and the app is pointed at it before the application is first
        // requested under LazyApplication ON.
        server = SalesServer.start(0);
        AppSettings.pointAppAt(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Uses the app's own API client, so direct calls reach the same server the app uses.
        api = ((BaseApplication) app).profileStore.api;
    }

    @After
    public void stopServer() {
        // Stops this test's server, so no port or thread outlives the test.
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        Await.until(done);
    }

    private MobileProfile signIn() throws Exception {
        MobileProfile profile = Customers.signUp(app, api, server, "91000011", PASSWORD);
        // Syncs the PTA's data ahead of time, because confirm() opens the order screen directly
        // and skips the screens that would otherwise load it.
        PtaSyncManager.getInstance().sync();
        return profile;
    }

    /** One adult single ticket (product 101 of group 10) in zone 1, paid with the given method. */
    private OrderActivity confirm(PaymentMethod method) {
        TicketCategory adult = new TicketCategory();
        adult.id = "101";
        adult.name = "Voksen";
        adult.productClass = 1;
        adult.price = new Price("NOK", 40, 8);
        ProviderUris group = new ProviderUris(PTA, 10, "Enkeltbillett", "Gjelder for én reise med overganger.", null,
                true, true, method, null, new Date(), null, null, null, 0, null);
        group.addProducts(List.of(adult));
        Checkout order = new Checkout(method, group.description, List.of(new TicketCategory.Ticket("101", 1, "Voksen")),
                null, 1, 0);
        order.productGroupId = 10;
        order.label = group.name;
        order.price = adult.price;
        order.settings = new GeographySnapshot(1, 1);

        // These extra names must match the ones the order screen reads, as stated in the class
        // comment.
        Intent intent = new Intent(app, OrderActivity.class).putExtra("Order", order).putExtra("extra_product_group", group);
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The confirm button ignores a click within a second of boot (its double-tap guard).
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // Activated now, not later (the PTA offers both).
        ((Spinner) activity.findViewById(R.id.fos_manual_activation_spinner)).setSelection(1);
        // Runs the spinner's selection listener before the confirm click reads the choice.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.fos_button_confirm).performClick();
        return activity;
    }

    /** Taps the row of a list that shows the given text. */
    private static void pick(ListView list, String text) {
        // getView with a null convertView builds a fresh row for each position. The title is
        // either a GenericRowView's titleView or the standard text1, and it must match exactly. If
        // no row matches, an AssertionError names the missing text.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row instanceof GenericRowView ? ((GenericRowView) row).titleView : row.findViewById(android.R.id.text1);
            if (text.equals(title.getText().toString())) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("No row " + text);
    }

    /** Picks a stop by name in the stop picker, which hands it back. */
    static void pickStop(Phone phone, String name) throws Exception {
        ListView stops = phone.runUntilShown(BusStopActivity.class).findViewById(R.id.listView_stops);
        // Stops are loaded asynchronously, so the list is searched only once it has rows.
        phone.runUntil(() -> stops.getCount() > 0, 10);
        pick(stops, name);
    }

    /** From the Buy tab, the single ticket's route from Torget, with the To stop's picker open. */
    static void openTheToStopFromTorget(Phone phone, DataGrafikkActivity main) throws Exception {
        ListView classes = main.findViewById(R.id.product_list);
        // Row 0 is the single-ticket class. With a null view, only the position and id reach the
        // listener.
        classes.performItemClick(null, 0, classes.getItemIdAtPosition(0));
        phone.runUntilShown(ProductDefinitionActivity.class).findViewById(R.id.fst_dynamic_from_button).performClick();
        pickStop(phone, "Torget");
        phone.runUntilShown(ProductDefinitionActivity.class).findViewById(R.id.fst_dynamic_to_button).performClick();
    }

    /** The Buy tab with the payment method picked: a single ticket from Torget to Nordby skole, in the order editor. */
    static ProductOrderFragment orderASingleTicket(Phone phone, DataGrafikkActivity main, Predicate<PaymentMethod> method)
            throws Exception {
        Spinner methods = main.findViewById(R.id.fb_payment_method);
        ProductOrderFragment buy = (ProductOrderFragment) ((TicketsPagerAdapter) main.pager.getAdapter()).getItem(0);
        // Waits until the spinner holds more than two methods before matching. Buy stays disabled
        // until a ticket is picked.
        phone.runUntil(() -> methods.getCount() > 2, 10);
        assertFalse(buy.buyButton.isEnabled());
        // There is no break, so the last matching method is selected. If none matches, the spinner
        // keeps its selection.
        for (int i = 0; i < methods.getCount(); i++) {
            if (method.test(buy.paymentAdapter.getPaymentMethod(i))) {
                methods.setSelection(i);
            }
        }
        // The route, from stops that the app downloaded: its ticket is the only one, so it goes on.
        openTheToStopFromTorget(phone, main);
        pickStop(phone, "Nordby skole");
        ListView tickets = phone.runUntilShown(ProductDefinitionActivity.class).findViewById(R.id.fst_dynamic_product_list);
        phone.runUntil(() -> tickets.getCount() > 0, 10);
        pick(tickets, "Enkeltbillett");

        phone.runUntilShown(DataGrafikkActivity.class);
        // All three conditions are needed: the editor is showing, its tickets are loaded, and Buy
        // is enabled.
        phone.runUntil(() -> buy.currentFragment instanceof OrderEditFragment
                && ((OrderEditFragment) buy.currentFragment).tickets != null && buy.buyButton.isEnabled(), 10);
        return buy;
    }

    @Test
    public void aSignedUpUserBuysASingleTicketForTwoAdultsByInvoice() throws Exception {
        MobileProfile profile = Customers.signUp(app, api, server, "91000011", PASSWORD);
        Phone phone = Phone.launch();
        DataGrafikkActivity main = phone.runUntilShown(DataGrafikkActivity.class);
        // The Buy tab: invoice as the payment method, then a single ticket.
        ProductOrderFragment buy = orderASingleTicket(phone, main, m -> m.code == 3);

        // Back on the Buy tab, the order: one adult at first, then two; two zones cost NOK 60 each.
        LinearLayout rows = main.findViewById(R.id.foe_ticket_rows);
        assertEquals(3, rows.getChildCount());
        TicketRowView adults = (TicketRowView) rows.getChildAt(0);
        assertEquals("Voksen", adults.labelView.getText().toString());
        assertEquals("1", adults.quantityView.getText().toString());
        // The price text is passed as the message, so a failure shows it. contains() avoids
        // depending on currency format. One adult costs 60, two cost 2 × 60 = 120.
        assertTrue(buy.priceView.getText().toString(), buy.priceView.getText().toString().contains("60"));
        adults.incrementButton.performClick();
        assertEquals("2", ((TicketRowView) rows.getChildAt(0)).quantityView.getText().toString());
        assertTrue(buy.priceView.getText().toString(), buy.priceView.getText().toString().contains("120"));
        buy.buyButton.performClick();

        // The order screen has the two adults.
        OrderActivity order = phone.runUntilShown(OrderActivity.class);
        phone.runUntil(() -> order.findViewById(R.id.fos_ticket_rows) != null, 10);
        LinearLayout summaryRows = order.findViewById(R.id.fos_ticket_rows);
        TextView price = order.findViewById(R.id.fos_textView_price);
        // The PTA sells tickets activated later (client feature MANUAL_ACTIVATION): the choice shows.
        assertEquals(View.VISIBLE, order.findViewById(R.id.fos_manual_activation).getVisibility());
        assertEquals("2", ((TicketRowView) summaryRows.getChildAt(0)).quantityView.getText().toString());
        assertTrue(price.getText().toString(), price.getText().toString().contains("120"));
        order.findViewById(R.id.fos_button_confirm).performClick();

        // Bought: its ticket opens, and the Buy tab starts over.
        TicketsActivity ticket = phone.runUntilShown(TicketsActivity.class);
        OrderResponse placed = api.fetchTickets(profile.customerId, PASSWORD).blockingGet().get(0);
        assertEquals(placed.orderId, ticket.getIntent().getStringExtra("QRTicketID"));
        // 120 is two adults at 60 each. A delta of 0 requires an exact match.
        assertEquals(120, placed.priceAmount, 0);
        assertEquals(3, placed.paymentMethod);
        assertTrue(buy.currentFragment instanceof ProductListFragment);
        ticket.onBackPressed();
        phone.runUntilShown(DataGrafikkActivity.class);
        // On the list no ticket is chosen: once the download queue is idle, Buy is disabled.
        phone.runUntil(() -> main.getString(R.string.buy).equals(buy.buyButton.getText().toString()), 20);
        assertFalse(buy.buyButton.isEnabled());

        // My tickets has it, named, with its travellers.
        main.tabLayout.getTabAt(1).select();
        // The tab's list may not exist yet just after the tab is selected, so null is checked
        // before the count.
        phone.runUntil(() -> main.findViewById(android.R.id.list) != null
                && ((ListView) main.findViewById(android.R.id.list)).getCount() == 1, 20);
        View row = ((ListView) main.findViewById(android.R.id.list)).getAdapter()
                .getView(0, null, main.findViewById(android.R.id.list));
        assertEquals("Enkeltbillett", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().contains("2 Voksen"));

        // The Buy tab's order history has the order: tapped, it is in the order editor again, and bought again.
        main.tabLayout.getTabAt(0).select();
        ListView history = main.findViewById(R.id.order_history_list);
        phone.runUntil(() -> history.getCount() == 1, 10);
        View bought = history.getAdapter().getView(0, null, history);
        assertEquals("Enkeltbillett", ((TextView) bought.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("2 Voksen", ((TextView) bought.findViewById(android.R.id.text2)).getText().toString());
        // Tapping a history row restores that order in the editor, with the same two adults.
        history.performItemClick(bought, 0, history.getItemIdAtPosition(0));
        phone.runUntil(() -> buy.currentFragment instanceof OrderEditFragment && buy.buyButton.isEnabled(), 10);
        // Back from the order editor returns to the list, and the app stays.
        main.onBackPressed();
        phone.runUntil(() -> buy.currentFragment instanceof ProductListFragment, 10);
        assertFalse(main.isFinishing());
        // Waits for the list to exist again after back before reading it, instead of reusing the
        // earlier reference.
        phone.runUntil(() -> main.findViewById(R.id.order_history_list) != null
                && ((ListView) main.findViewById(R.id.order_history_list)).getCount() == 1, 10);
        ListView listed = main.findViewById(R.id.order_history_list);
        listed.performItemClick(listed.getAdapter().getView(0, null, listed), 0, listed.getItemIdAtPosition(0));
        phone.runUntil(() -> buy.currentFragment instanceof OrderEditFragment && buy.buyButton.isEnabled(), 10);
        assertEquals("2", ((TicketRowView) ((LinearLayout) main.findViewById(R.id.foe_ticket_rows)).getChildAt(0)).quantityView.getText().toString());
        assertTrue(buy.priceView.getText().toString(), buy.priceView.getText().toString().contains("120"));
        buy.buyButton.performClick();
        OrderActivity again = phone.runUntilShown(OrderActivity.class);
        phone.runUntil(() -> again.findViewById(R.id.fos_ticket_rows) != null, 10);
        again.findViewById(R.id.fos_button_confirm).performClick();
        phone.runUntilShown(TicketsActivity.class).onBackPressed();
        // The reorder adds a second order. The first one is still there.
        assertEquals(2, api.fetchTickets(profile.customerId, PASSWORD).blockingGet().size());

        // Both orders are in the history until it is cleared, after its question.
        phone.runUntilShown(DataGrafikkActivity.class);
        ListView orders = main.findViewById(R.id.order_history_list);
        phone.runUntil(() -> orders.getCount() == 2, 10);
        shadowOf(main).clickMenuItem(R.id.action_clear_order_history);
        // Clearing asks for confirmation first, and only the positive answer empties the history.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.runUntil(() -> orders.getCount() == 0, 10);
    }

    @Test
    public void aSignedUpUserBuysASingleTicketWithVippsInTheVippsApp() throws Exception {
        MobileProfile profile = Customers.signUp(app, api, server, "91000013", PASSWORD);
        // Registers the payment app's package with the shadow package manager, so the app finds it
        // installed and hands it the payment.
        PackageInfo vipps = new PackageInfo();
        vipps.packageName = "no.dnb.vipps";
        vipps.versionName = "1.4.0";
        vipps.applicationInfo = new ApplicationInfo();
        vipps.applicationInfo.packageName = "no.dnb.vipps";
        shadowOf(app.getPackageManager()).installPackage(vipps);
        Phone phone = Phone.launch();
        DataGrafikkActivity main = phone.runUntilShown(DataGrafikkActivity.class);
        ProductOrderFragment buy = orderASingleTicket(phone, main, m -> m.code == 2);
        buy.buyButton.performClick();
        OrderActivity order = phone.runUntilShown(OrderActivity.class);
        phone.runUntil(() -> order.findViewById(R.id.fos_button_confirm) != null, 10);
        order.findViewById(R.id.fos_button_confirm).performClick();

        // The order is placed and its payment reserved, whose deep link opens the Vipps app.
        phone.runUntil(() -> !phone.othersStarted.isEmpty(), 20);
        Intent toVipps = phone.othersStarted.get(0);
        assertEquals("no.dnb.vipps", toVipps.getPackage());
        String orderId = toVipps.getData().getQueryParameter("orderId");
        // The customer pays in Vipps, which returns status 100 with its transaction.
        assertTrue(server.approvePayment(orderId));
        // Hands the result to the app as the payment app would return it to the launched intent.
        phone.answer(toVipps, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("fara://?status=100&transactionId=T-77&orderID=" + orderId)));

        // Paid, and its stored ticket opens.
        TicketsActivity ticket = phone.runUntilShown(TicketsActivity.class);
        assertEquals(orderId, ticket.getIntent().getStringExtra("QRTicketID"));
        assertEquals("Enkeltbillett", ((TextView) ticket.findViewById(R.id.ticket_details)).getText().toString().split("\n")[0]);
        assertEquals("ACTIVE", api.fetchTickets(profile.customerId, PASSWORD).blockingGet().get(0).status);
        // The Buy tab's order history has it.
        ticket.onBackPressed();
        ListView history = phone.runUntilShown(DataGrafikkActivity.class).findViewById(R.id.order_history_list);
        phone.runUntil(() -> history.getCount() == 1, 10);
    }

    @Test
    public void cardOrderIsPaidInTheWebCheckoutAndItsTicketStored() throws Exception {
        MobileProfile profile = signIn();
        // A new card (no registration): the stand-in answers the payment with its checkout page.
        OrderActivity activity = confirm(new CreditCardPayment("Visa", null));
        // The checkout fragment is added once the server answers the payment, which happens some
        // time after confirm.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("PaymentWebFragment") != null);
        WebView page = (WebView) activity.getSupportFragmentManager().findFragmentByTag("PaymentWebFragment").getView();
        // The payment id is the path after /checkout/. For example, baseUrl + "/checkout/p1" gives
        // "p1".
        String paymentId = shadowOf(page).getLastLoadedUrl().replace(server.baseUrl() + "/checkout/", "");
        // The customer pays on the page, the bank approves, and the page goes on to its complete URL.
        assertTrue(server.approvePayment(paymentId));
        PayExActivityTest.follow(page);
        await(activity::isFinishing);

        // A paid order finishes the screen with RESULT_BOUGHT and the order id under "QRTicketID".
        assertEquals(OrderActivity.RESULT_BOUGHT, shadowOf(activity).getResultCode());
        String orderId = shadowOf(activity).getResultIntent().getStringExtra("QRTicketID");
        OrderResponse placed = api.fetchTickets(profile.customerId, PASSWORD).blockingGet().get(0);
        assertEquals(placed.orderId, orderId);
        assertEquals(1, placed.paymentMethod);
        try (Cursor stored = app.getContentResolver().query(TicketContract.contentUri("no.welvador.android.provider"),
                new String[]{"travelDocumentId"}, "orderId=?", new String[]{orderId}, null)) {
            assertTrue(stored.moveToFirst());
            assertEquals(placed.travelDocumentId, stored.getString(0));
        }
    }

    @Test
    public void aCardPaymentWithoutASavedCardFailsWhenTheAgreementPageRegistersNone() throws Exception {
        MobileProfile profile = signIn();
        // The card method with no saved card: the card agreement page registers one first.
        OrderActivity activity = confirm(new PaymentMethod("Bankkort", 1, null));
        // The registration page is two child fragments below PayexFragment. Both must exist before
        // the page can be read.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("PayexFragment") != null
                && agreementPage(activity) != null);
        WebView page = agreementPage(activity);
        // The page goes on to its complete URL, but the server has no card entered for it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://payment.example/ok");

        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // When registration fails, the payment fragment is removed and the error dialog is shown.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PayexFragment"));
        try (Cursor cards = app.getContentResolver().query(CreditCardTable.contentUri("no.welvador.android.provider"),
                null, null, null, null)) {
            assertEquals(0, cards.getCount());
        }
        // The payment ended before its order was placed.
        assertTrue(api.fetchTickets(profile.customerId, PASSWORD).blockingGet().isEmpty());
    }

    @Test
    public void aPurchaseWhosePaymentIsNeverCompletedOffersThePtasProblemReport() throws Exception {
        Customers.signUp(app, api, server, "91000011", PASSWORD);
        Phone phone = Phone.launch();
        // A card added on the Buy tab, then a single ticket of the route paid with it.
        WebView page = PayExActivityTest.addCard(phone);
        // The label given here becomes the saved card's method name. The test matches the method
        // by that name below.
        server.completeCardRegistration(shadowOf(page).getLastLoadedUrl().replace(server.baseUrl() + "/checkout/", ""), "Visa ****1234");
        PayExActivityTest.follow(page);
        DataGrafikkActivity main = phone.runUntilShown(DataGrafikkActivity.class);
        ProductOrderFragment buy = orderASingleTicket(phone, main, m -> "Visa ****1234".equals(m.name));
        buy.buyButton.performClick();
        OrderActivity order = phone.runUntilShown(OrderActivity.class);
        phone.runUntil(() -> order.findViewById(R.id.fos_button_confirm) != null, 10);
        // Activated now, not later (the PTA offers both).
        ((Spinner) order.findViewById(R.id.fos_manual_activation_spinner)).setSelection(1);
        order.findViewById(R.id.fos_button_confirm).performClick();

        // The bank never completes the payment (the stand-in keeps it pending): the app gives up on
        // the ticket, and its error offers the PTA's problem report, which opens on its page.
        phone.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        InformationActivity help = phone.runUntilShown(InformationActivity.class);
        assertEquals("Problemer med appen", help.getTitle().toString());
        assertEquals("https://welvador.example/hjelp/app", shadowOf((WebView) help.findViewById(R.id.fid_webview)).getLastLoadedUrl());
        // The order screen has gone (result 5), and the Buy tab below starts over.
        assertTrue(order.isDestroyed());
        assertTrue(buy.currentFragment instanceof ProductListFragment);
        // Back from the report, the list's Buy is idle again: disabled, and not in progress.
        help.onBackPressed(); // from the page to the list of information
        phone.run(1);
        help.onBackPressed();
        phone.runUntilShown(DataGrafikkActivity.class);
        phone.runUntil(() -> main.getString(R.string.buy).equals(buy.buyButton.getText().toString()), 20);
        assertFalse(buy.buyButton.isEnabled());
    }

    /** The registration page in the agreement page's card step, once it is shown. */
    private static WebView agreementPage(OrderActivity activity) {
        // A null result means a step or its page is not shown yet. PayexFragment itself must
        // exist, because its lookup result is used without a null check. The await above checks
        // for it first.
        Fragment step = activity.getSupportFragmentManager().findFragmentByTag("PayexFragment")
                .getChildFragmentManager().findFragmentById(R.id.fragment_container);
        Fragment web = step == null ? null : step.getChildFragmentManager().findFragmentById(R.id.child_container);
        return web == null ? null : (WebView) web.getView();
    }
}
