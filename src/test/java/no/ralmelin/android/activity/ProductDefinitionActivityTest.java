package no.ralmelin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import api.TicketingApi;
import app.main.BaseApplication;
import app.main2.TicketsPagerAdapter;
import app.order.OrderEditFragment;
import app.order.ProductOrderFragment;
import model.OrderResponse;
import profile.MobileProfile;
import no.welvador.android.R;
import profile.Checkout;
import salesserver.SalesServer;
import testing.AppSettings;
import testing.Customers;
import testing.Phone;

/**
 * The ticket definition as the Buy tab starts it, from the app's start against the stand-in sales
 * server: a ticket picked from the list of the product data set (no route) gets its period details,
 * goes to the Buy tab's order editor and is bought from the order screen.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProductDefinitionActivityTest {
    private SalesServer server;
    private Application app;

    @Before
    public void startServerThenApp() throws Exception {
        // The server is started and the app pointed at it before the lazily loaded application is
        // first touched.
        server = SalesServer.start(0);
        AppSettings.pointAppAt(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aPeriodTicketFromTheListGetsItsStartAndDurationAndOpensTheOrder() throws Exception {
        TicketingApi api = ((BaseApplication) app).profileStore.api;
        MobileProfile profile = Customers.signUp(app, api, server, "91000012", "secret-pass");
        Phone phone = Phone.launch();
        DataGrafikkActivity main = phone.runUntilShown(DataGrafikkActivity.class);
        // Once the PTA is synced its payment methods are offered: invoice, then a period ticket.
        Spinner methods = main.findViewById(R.id.fb_payment_method);
        ProductOrderFragment buy = (ProductOrderFragment) ((TicketsPagerAdapter) main.pager.getAdapter()).getItem(0);
        phone.runUntil(() -> methods.getCount() > 2, 10);
        for (int i = 0; i < methods.getCount(); i++) {
            // There is no break, so if several methods have code 3, the last one stays selected.
            if (buy.paymentAdapter.getPaymentMethod(i).code == 3) {
                methods.setSelection(i);
            }
        }
        ListView classes = main.findViewById(R.id.product_list);
        // Position 1 of the product list is a ticket, not a route, and opens the definition
        // screen.
        classes.performItemClick(null, 1, classes.getItemIdAtPosition(1));

        // The period ticket of the product data set, which the app downloaded on its start.
        ProductDefinitionActivity definition = phone.runUntilShown(ProductDefinitionActivity.class);
        ListView groups = definition.findViewById(R.id.fst_predefined_product_list);
        // The wait is longer because the product data set is downloaded at the app's start.
        phone.runUntil(() -> groups.getCount() == 1, 20);
        groups.performItemClick(null, 0, groups.getItemIdAtPosition(0));

        // The period details offer the group's durations (1, 7 or 30 days), the first chosen.
        phone.runUntil(() -> definition.findViewById(R.id.period_duration_button) != null
                && "1 day".equals(((TextView) definition.findViewById(R.id.period_duration_button)).getText().toString()), 10);
        ShadowDialog.getLatestDialog().dismiss();
        definition.findViewById(R.id.period_confirm_button).performClick();

        // The group of no zone pair is found again: the Buy tab shows the order, and buys it.
        phone.runUntilShown(DataGrafikkActivity.class);
        // Buying needs both the order editor shown and its buy button enabled.
        phone.runUntil(() -> buy.currentFragment instanceof OrderEditFragment && buy.buyButton.isEnabled(), 10);
        assertEquals("Periodebillett", ((TextView) main.findViewById(R.id.foe_title)).getText().toString());
        buy.buyButton.performClick();
        OrderActivity order = phone.runUntilShown(OrderActivity.class);
        // The order screen receives the order as the serializable "Order" extra.
        Checkout checkout = (Checkout) order.getIntent().getSerializableExtra("Order");
        assertEquals(20, checkout.productGroupId);
        assertEquals(2, checkout.saleType);
        // A duration of 1 is the "1 day" offered as the first choice.
        assertEquals(1, checkout.duration);
        // Any start time set counts, since its value depends on the clock.
        assertTrue(checkout.startTime > 0);
        phone.runUntil(() -> order.findViewById(R.id.fos_button_confirm) != null, 10);
        order.findViewById(R.id.fos_button_confirm).performClick();

        // Bought for the day chosen: its ticket opens.
        phone.runUntilShown(TicketsActivity.class);
        // This is the first ticket the server holds for the customer, and the price is compared
        // exactly.
        OrderResponse placed = api.fetchTickets(profile.customerId, "secret-pass").blockingGet().get(0);
        assertEquals(110, placed.priceAmount, 0);
    }

    @Test
    public void aRouteWhoseTicketsCannotBeFetchedSaysSoAndItsProgressEndsWithTheMessage() throws Exception {
        Customers.signUp(app, ((BaseApplication) app).profileStore.api, server, "91000013", "secret-pass");
        Phone phone = Phone.launch();
        DataGrafikkActivity main = phone.runUntilShown(DataGrafikkActivity.class);
        Spinner methods = main.findViewById(R.id.fb_payment_method);
        phone.runUntil(() -> methods.getCount() > 2, 10);
        OrderActivityTest.openTheToStopFromTorget(phone, main);

        // The sales server is gone by the time the route's tickets are fetched.
        ListView stops = phone.runUntilShown(BusStopActivity.class).findViewById(R.id.listView_stops);
        phone.runUntil(() -> stops.getCount() > 0, 10);
        // The server is stopped only after the stops are listed, so the failure hits the route's
        // ticket fetch, not the stop list.
        server.stop();
        OrderActivityTest.pickStop(phone, "Nordby skole");
        View progress = phone.runUntilShown(ProductDefinitionActivity.class).findViewById(R.id.fst_dynamic_stop_progress);
        // Besides the screen's own sync error, the route's download error shows; dismissed, the progress ends.
        String failed = app.getString(R.string.product_download_failed);
        // Only a showing alert with exactly this message matches, since other error dialogs may be
        // open at the same time.
        Predicate<Dialog> downloadFailed = d -> d instanceof AlertDialog && d.isShowing()
                && failed.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        phone.runUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(downloadFailed), 20);
        // While the message shows, the progress is still visible.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Only the download error is dismissed; any other dialogs stay open.
        ShadowDialog.getShownDialogs().stream().filter(downloadFailed).forEach(Dialog::dismiss);
        phone.run(1);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
