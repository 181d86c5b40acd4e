package no.ralmelin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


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
import no.welvador.android.R;
import profile.Checkout;
import salesserver.SalesServer;
import testing.AppSettings;
import testing.Customers;
import testing.Phone;

/**
 * The ticket definition as the Buy tab starts it, from the app's start against the stand-in sales
 * server: a ticket picked from the list of the product data set (no route) gets its period details
 * and opens the order screen.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProductDefinitionActivityTest {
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
    }

    @Test
    public void aPeriodTicketFromTheListGetsItsStartAndDurationAndOpensTheOrder() throws Exception {
        TicketingApi api = ((BaseApplication) app).dataStore.api;
        Customers.signUp(app, api, server, "91000012", "secret-pass");
        Phone phone = Phone.launch();
        DataGrafikkActivity main = phone.runUntilShown(DataGrafikkActivity.class);
        // Once the PTA is synced its payment methods are offered.
        phone.runUntil(() -> ((Spinner) main.findViewById(R.id.fb_payment_method)).getCount() > 2, 10);
        ListView classes = main.findViewById(R.id.product_list);
        classes.performItemClick(null, 1, classes.getItemIdAtPosition(1));

        // The period ticket of the product data set, which the app downloaded on its start.
        ProductDefinitionActivity definition = phone.runUntilShown(ProductDefinitionActivity.class);
        ListView groups = definition.findViewById(R.id.fst_predefined_product_list);
        phone.runUntil(() -> groups.getCount() == 1, 20);
        groups.performItemClick(null, 0, groups.getItemIdAtPosition(0));

        // The period details offer the group's durations (1, 7 or 30 days), the first chosen.
        phone.runUntil(() -> definition.findViewById(R.id.period_duration_button) != null
                && "1 day".equals(((TextView) definition.findViewById(R.id.period_duration_button)).getText().toString()), 10);
        ShadowDialog.getLatestDialog().dismiss();
        definition.findViewById(R.id.period_confirm_button).performClick();

        // The group of no zone pair is found again for the order screen.
        OrderActivity order = phone.runUntilShown(OrderActivity.class);
        Checkout checkout = (Checkout) order.getIntent().getSerializableExtra("Order");
        assertEquals(20, checkout.productGroupId);
        assertEquals(2, checkout.saleType);
        assertEquals(1, checkout.duration);
        assertTrue(checkout.startTime > 0);
        phone.runUntil(() -> order.findViewById(R.id.fos_textView_title) != null, 10);
        assertEquals("Periodebillett", ((TextView) order.findViewById(R.id.fos_textView_title)).getText().toString());
    }
}
