/*
 * Checks, through the launched app, that a payment method chosen on the settings screen becomes
 * the one selected in the Buy tab's spinner. Each test gets its own SalesServer, which the app is
 * pointed at before the application is fetched and which is stopped afterwards. The test signs a
 * customer up and waits for more than two methods in the spinner. It checks that the starting
 * selection has code 1, opens settings from the menu and sets the preference to "3". It then goes
 * back and waits for the spinner to follow.
 */
package no.ralmelin.android.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;

import app.main.BaseApplication;
import app.main2.TicketsPagerAdapter;
import app.order.ProductOrderFragment;
import no.ralmelin.android.preference.PreferredPaymentMethodPreference;
import no.welvador.android.R;
import salesserver.SalesServer;
import testing.AppRunner;
import testing.AppSettings;
import testing.Customers;
import testing.Phone;

/** The settings screen from the main screen's menu, against the stand-in sales server. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsActivityTest {
    private SalesServer server;
    private Application app;

    @Before
    public void startServerThenApp() throws Exception {
        server = SalesServer.start(0);
        // Set before getApplication is called; with LazyApplication on, the application is only
        // created on that first fetch.
        AppSettings.pointAppAt(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void thePaymentMethodChosenInTheSettingsIsTheBuyTabs() throws Exception {
        Customers.signUp(app, ((BaseApplication) app).profileStore.api, server, "91000031", "secret-pass");
        Phone phone = Phone.launch();
        DataGrafikkActivity main = phone.runUntilShown(DataGrafikkActivity.class);
        Spinner methods = main.findViewById(R.id.fb_payment_method);
        ProductOrderFragment buy = (ProductOrderFragment) ((TicketsPagerAdapter) main.pager.getAdapter()).getItem(0);
        phone.runUntil(() -> methods.getCount() > 2, 10);
        // The selected spinner position is turned into a method through the Buy tab's payment
        // adapter, so the code checked is the adapter's, not the spinner's own item.
        assertEquals(1, buy.paymentAdapter.getPaymentMethod(methods.getSelectedItemPosition()).code);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        SettingsActivity settings = phone.runUntilShown(SettingsActivity.class);
        PreferredPaymentMethodPreference preference = ((SettingsActivity.SettingsFragment) settings
                .getSupportFragmentManager().findFragmentById(R.id.settings_preferences)).paymentMethod;
        // The PTA's methods but a card, which can't be preferred without a saved one.
        phone.runUntil(() -> preference.getEntries() != null && preference.getEntries().length > 0, 10);
        // The expected entries are Vipps and Faktura, in that order, so the entry order also
        // counts.
        assertEquals(List.of("Vipps", "Faktura"), Arrays.asList(preference.getEntries()));
        // The customer picks invoice in its list, as its dialog hands the choice on.
        if (preference.callChangeListener("3")) {
            preference.setValue("3");
        }

        settings.onBackPressed();
        phone.runUntilShown(DataGrafikkActivity.class);
        // The wait covers the time the change needs to reach the Buy tab after the main screen is
        // shown again.
        phone.runUntil(() -> buy.paymentAdapter.getPaymentMethod(methods.getSelectedItemPosition()).code == 3, 5);
    }
}
