package no.ralmelin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import api.TicketingApi;
import app.main.BaseApplication;
import app.main2.PtaSyncManager;
import account.ProfileInfo;
import model.OrderRequest;
import model.PaymentMethod;
import model.ProviderUris;
import no.welvador.android.R;
import profile.Checkout;
import purchase.OrderParams;
import profile.MobileProfile;
import salesserver.SalesServer;
import testing.Await;
import testing.AppSettings;
import testing.Customers;

/**
 * The ticket definition as the Buy tab starts it, paid by invoice: the ticket step lists the stored
 * product groups of no route, and picking one finishes with the order for that group as the sales
 * server lists it; a period ticket first gets its start and duration in the period details.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProductDefinitionActivityTest {
    private static final String PTA = "welvador";
    private static final String PASSWORD = "secret-pass";
    private static final String AUTHORITY = "no.welvador.android.provider";
    private SalesServer server;
    private Application app;

    @Before
    public void startServerThenApp() throws Exception {
        server = SalesServer.start(0);
        AppSettings.pointAppAt(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class, "no.welvador.android.androidx-startup");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        Await.until(done, 1000, true);
    }

    /** A signed-up customer, the synced PTA and one stored group of no route, sold by invoice on medium 1. */
    private void customerAndStoredGroup(int groupId, String name, int productClass) throws Exception {
        TicketingApi api = ((BaseApplication) app).dataStore.api;
        MobileProfile profile = Customers.signUp(app, api, server, "91000012", PASSWORD);
        PtaSyncManager.getInstance().sync();
        // The single ticket group as the product data set stores it: no zones, sold by invoice on medium 1.
        ContentValues group = new ContentValues();
        group.put("pta", PTA);
        group.put("groupId", groupId);
        group.put("name", name);
        group.put("fromZoneId", -1);
        group.put("toZoneId", -1);
        group.put("saleCalendar", 0);
        group.put("sequence_number", 0);
        Uri groupRow = app.getContentResolver().insert(ProviderUris.contentUri(AUTHORITY), group);
        ContentValues product = new ContentValues();
        product.put("productGroup", Long.parseLong(groupRow.getLastPathSegment()));
        product.put("productClass", productClass);
        product.put("paymentMethod", 3);
        product.put("productMedium", 1);
        product.put("hasIncludedProducts", 0);
        app.getContentResolver().insert(ProviderUris.authority.productsUri(AUTHORITY), product);
    }

    /** The ticket definition for a product class with its only stored group picked. */
    private ProductDefinitionActivity pickTheGroup(int productClass) throws Exception {
        Intent intent = new Intent(app, ProductDefinitionActivity.class).putExtra("extraProductClassId", productClass)
                .putExtra("extraProductMedium", 1).putExtra("extraPaymentMethod", new PaymentMethod("Faktura", 3, null));
        ProductDefinitionActivity activity = Robolectric.buildActivity(ProductDefinitionActivity.class, intent).setup().get();
        ListView groups = activity.findViewById(R.id.fst_predefined_product_list);
        await(() -> groups.getCount() == 1);
        groups.performItemClick(null, 0, groups.getItemIdAtPosition(0));
        return activity;
    }

    @Test
    public void pickingAStoredGroupFinishesWithItsOrder() throws Exception {
        customerAndStoredGroup(10, "Enkeltbillett", 1);
        ProductDefinitionActivity activity = pickTheGroup(1);
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Checkout order = (Checkout) shadowOf(activity).getResultIntent().getSerializableExtra("extraResultOrder");
        assertEquals(10, order.productGroupId);
        assertEquals("Enkeltbillett", order.label);
        assertEquals("Gjelder for én reise med overganger.", order.description);
        assertEquals(3, order.paymentMethod.code);
        assertEquals(1, order.saleType);
        // The purchase host builds its order request from this order's payment method and medium.
        OrderRequest request = new OrderParams(order, new ProfileInfo("1", "customer", PASSWORD, null), null, null).buildRequest();
        assertEquals(Integer.valueOf(3), request.paymentMethod);
        assertEquals(Integer.valueOf(1), request.productMedium);
    }

    @Test
    public void aPeriodTicketGetsItsStartAndDurationInThePeriodDetails() throws Exception {
        customerAndStoredGroup(20, "Periodebillett", 2);
        ProductDefinitionActivity activity = pickTheGroup(2);
        // The period details show the group and offer its durations (1, 7 or 30 days), the first chosen.
        await(() -> activity.findViewById(R.id.period_duration_button) != null
                && "1 day".equals(((TextView) activity.findViewById(R.id.period_duration_button)).getText().toString()));
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.period_confirm_button).performClick();
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Checkout order = (Checkout) shadowOf(activity).getResultIntent().getSerializableExtra("extraResultOrder");
        assertEquals(20, order.productGroupId);
        assertEquals(2, order.saleType);
        assertEquals(1, order.duration);
        assertTrue(order.startTime > 0);
    }
}
