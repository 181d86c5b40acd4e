package no.ralmelin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;

import androidx.startup.InitializationProvider;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import api.TicketingApi;
import app.main.BaseApplication;
import app.model.CreditCardPayment;
import app.main2.PtaSyncManager;
import model.OrderResponse;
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
import za.GeographySnapshot;

/**
 * The order screen as the ticket screens open it (extras "Order" and "extra_product_group"): the
 * summary's confirm pays an invoice order in the real InnApplication against the stand-in sales
 * server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OrderActivityTest {
    private static final String PTA = "welvador";
    private static final String PASSWORD = "secret-pass";
    private SalesServer server;
    private Application app;
    private TicketingApi api;

    @Before
    public void startServerThenApp() throws Exception {
        server = SalesServer.start(0);
        AppSettings.pointAppAt(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        api = ((BaseApplication) app).dataStore.api;
        Robolectric.setupContentProvider(InitializationProvider.class, "no.welvador.android.androidx-startup");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        Await.until(done);
    }

    private MobileProfile signIn() throws Exception {
        MobileProfile profile = Customers.signUp(app, api, server, "91000011", PASSWORD);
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

        Intent intent = new Intent(app, OrderActivity.class).putExtra("Order", order).putExtra("extra_product_group", group);
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The confirm button ignores a click within a second of boot (its double-tap guard).
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        activity.findViewById(R.id.fos_button_confirm).performClick();
        return activity;
    }

    @Test
    public void confirmedInvoiceOrderIsPlacedAndItsTicketStored() throws Exception {
        MobileProfile profile = signIn();
        OrderActivity activity = confirm(new PaymentMethod("Faktura", 3, null));
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String orderId = shadowOf(activity).getResultIntent().getStringExtra("orderId");
        OrderResponse placed = api.fetchTickets(profile.customerId, PASSWORD).blockingGet().get(0);
        assertEquals(placed.orderId, orderId);
        assertEquals(3, placed.paymentMethod);
        try (Cursor stored = app.getContentResolver().query(TicketContract.contentUri("no.welvador.android.provider"),
                new String[]{"travelDocumentId"}, "orderId=?", new String[]{orderId}, null)) {
            assertTrue(stored.moveToFirst());
            assertEquals(placed.travelDocumentId, stored.getString(0));
        }
    }

    @Test
    public void cardOrderIsPaidInTheWebCheckoutAndItsTicketStored() throws Exception {
        MobileProfile profile = signIn();
        // A new card (no registration): the stand-in answers the payment with its checkout page.
        OrderActivity activity = confirm(new CreditCardPayment("Visa", null));
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("PaymentWebFragment") != null);
        WebView page = (WebView) activity.getSupportFragmentManager().findFragmentByTag("PaymentWebFragment").getView();
        String paymentId = shadowOf(page).getLastLoadedUrl().replace(server.baseUrl() + "/checkout/", "");
        // The customer pays on the page, the bank approves, and the page goes on to its complete URL.
        assertTrue(server.approvePayment(paymentId));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://payment.example/ok");
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String orderId = shadowOf(activity).getResultIntent().getStringExtra("orderId");
        OrderResponse placed = api.fetchTickets(profile.customerId, PASSWORD).blockingGet().get(0);
        assertEquals(placed.orderId, orderId);
        assertEquals(1, placed.paymentMethod);
        try (Cursor stored = app.getContentResolver().query(TicketContract.contentUri("no.welvador.android.provider"),
                new String[]{"travelDocumentId"}, "orderId=?", new String[]{orderId}, null)) {
            assertTrue(stored.moveToFirst());
            assertEquals(placed.travelDocumentId, stored.getString(0));
        }
    }
}
