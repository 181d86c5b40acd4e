/*
 * Builds a purchase order for a freshly signed-up customer and starts the manual activation screen
 * with it, as an init-purchase intent. It then checks what happens on a phone without the payment
 * app. The screen's fragment shows a prompt tagged dialog_missing_vipps, and its positive button
 * must open the store page and finish the screen as cancelled. Setup starts the server, points the
 * app at it and takes the ticketing client from the application's profile store, which the sign-up
 * helper uses.
 */
package no.ralmelin.android.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import account.ProfileInfo;
import alerts.AlertDialogFragment;
import api.TicketingApi;
import app.main.BaseApplication;
import model.PaymentMethod;
import model.ProductMedium;
import model.RouteSelection;
import payment.PaymentType;
import paymentoption.PaymentOption;
import profile.Checkout;
import profile.MobileProfile;
import purchase.OrderParams;
import salesserver.SalesServer;
import testing.AppSettings;
import testing.Customers;

/**
 * The Vipps purchase as OrderSummaryFragment starts it (action_init_purchase with the order in
 * arg_order), in the real InnApplication against the stand-in sales server, on a phone without the
 * Vipps app (with it, OrderActivityTest buys from the app's start).
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ManualActivationActivityTest {
    private static final String PTA = "welvador";
    private static final String PASSWORD = "secret-pass";
    private SalesServer server;
    private Application app;
    private TicketingApi api;

    @Before
    public void startServerThenApp() throws Exception {
        server = SalesServer.start(0);
        AppSettings.pointAppAt(server.baseUrl());
        // With lazy application loading, the application is created here, after its settings
        // already point at the server.
        app = RuntimeEnvironment.getApplication();
        api = ((BaseApplication) app).profileStore.api;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A signed-up customer's purchase of one adult single ticket in zone 1, paid with Vipps (method 2). */
    private Intent vippsPurchase() {
        MobileProfile profile = Customers.signUp(app, api, server, "91000009", PASSWORD);
        // ProfileInfo takes the profile id as a string, alongside the customer id and password
        // registered just above.
        String profileId = String.valueOf(profile.mobileProfileId);

        PaymentMethod vipps = new PaymentMethod();
        // Code 2 with type VIPPS is the payment method the order is paid with.
        vipps.code = 2;
        vipps.type = PaymentType.VIPPS;
        // Both ends of the route are Place(1), so the trip stays inside a single zone.
        RouteSelection zone1 = new RouteSelection(null, null, new RouteSelection.Place(1), new RouteSelection.Place(1));
        // The one item is product 101 with a count of 1, and the payment option wraps the method
        // built above.
        Checkout checkout = new Checkout("Enkeltbillett", 1, 0, 0, ProductMedium.QR, new PaymentOption(vipps),
                zone1, List.of(new Checkout.Item(101, 1)), false);
        OrderParams order = new OrderParams(checkout, new ProfileInfo(profileId, profile.customerId, PASSWORD, null), null, null);
        // The order goes in under the activity's own ARG_ORDER_KEY, so the key cannot drift from
        // what the activity defines.
        return new Intent(app, ManualActivationActivity.class).setAction("action_init_purchase")
                .putExtra(ManualActivationActivity.ARG_ORDER_KEY.key, order);
    }

    @Test
    public void withoutTheVippsAppItOffersTheStoreAndCancels() throws Exception {
        ManualActivationActivity activity = Robolectric.buildActivity(ManualActivationActivity.class, vippsPurchase())
                .setup().get();
        // Idling the main looper runs the pending fragment work, so the prompt exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment vipps = activity.getSupportFragmentManager().findFragmentById(no.welvador.android.R.id.fragment_container);
        // The prompt is held by the child fragment manager of the fragment in fragment_container,
        // not by the activity's manager.
        AlertDialogFragment prompt = (AlertDialogFragment) vipps.getChildFragmentManager().findFragmentByTag("dialog_missing_vipps");
        ((AlertDialog) prompt.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling again runs the click's handlers, which start the store intent and finish the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedActivity returns the first start not yet consumed, so the store intent
        // must be the first activity this screen started.
        assertEquals(Uri.parse("market://details?id=no.dnb.vipps"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
