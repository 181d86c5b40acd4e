package no.ralmelin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.TicketingApi;
import app.main.BaseApplication;
import app.main2.TicketsPagerAdapter;
import app.order.ProductOrderFragment;
import model.CreditCardTable;
import no.welvador.android.R;
import no.ralmelin.android.preference.PreferredPaymentMethodPreference;
import payment.PaymentType;
import salesserver.SalesServer;
import testing.AppRunner;
import testing.AppSettings;
import testing.Customers;
import testing.Phone;

/**
 * The Buy tab's "add card": the card registration page of the stand-in sales server, which
 * registers a card only once the test approves it.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PayExActivityTest {
    private SalesServer server;
    private Application app;

    @Before
    public void startServerThenApp() throws Exception {
        // Port 0 lets the system pick a free port. The app is pointed at the server's real URL
        // before the application is first touched, because the lazily loaded application is only
        // created at that access.
        server = SalesServer.start(0);
        AppSettings.pointAppAt(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        TicketingApi api = ((BaseApplication) app).profileStore.api;
        // The customer is signed up with this number and password before any test launches the
        // phone.
        Customers.signUp(app, api, server, "91000012", "secret-pass");
    }

    @After
    public void stopServer() {
        // Each test gets its own server, so no registration or card outlives a test.
        server.stop();
    }

    /** Picks the first payment method of the type on the Buy tab, as the user does in its list. */
    private static void pick(Phone phone, Spinner methods, ProductOrderFragment buy, PaymentType type) throws Exception {
        // The first method of the type wins. If none has the type, nothing is picked and the
        // caller's wait decides.
        for (int i = 0; i < methods.getCount(); i++) {
            if (buy.paymentAdapter.getPaymentMethod(i).type == type) {
                // The selection is made without animation, and one run step then lets the
                // spinner's listener act on it.
                methods.setSelection(i, false);
                phone.run(1);
                return;
            }
        }
    }

    /** From the launcher: the Buy tab's card method without a card opens the registration page. */
    static WebView addCard(Phone phone) throws Exception {
        DataGrafikkActivity main = phone.runUntilShown(DataGrafikkActivity.class);
        Spinner methods = main.findViewById(R.id.fb_payment_method);
        ProductOrderFragment buy = (ProductOrderFragment) ((TicketsPagerAdapter) main.pager.getAdapter()).getItem(0);
        // More than two methods means the PTA's methods are in, not just the list the tab starts
        // with.
        phone.runUntil(() -> methods.getCount() > 2, 10);
        // "Add card" is the method shown: the user picks another, then it (again, if the tab took the
        // pick for a reload of its list).
        for (int tries = 0; tries < 3 && !(phone.screen() instanceof PayExActivity); tries++) {
            // Invoice comes first, so that the card pick is a change of selection, which the
            // spinner reports. After three rounds at most, runUntilShown below fails if the page
            // never opened.
            pick(phone, methods, buy, PaymentType.INVOICE);
            pick(phone, methods, buy, PaymentType.CREDIT_CARD_MOBILE);
        }
        PayExActivity payEx = phone.runUntilShown(PayExActivity.class);
        // The page is the view of a child fragment inside the screen's fragment. Both are waited
        // for, since either may come after the screen.
        phone.runUntil(() -> payEx.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null
                && payEx.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                        .getChildFragmentManager().findFragmentById(R.id.child_container) != null, 10);
        return (WebView) payEx.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().findFragmentById(R.id.child_container).getView();
    }

    /**
     * The web view on a registration or payment page as it loads it again: it goes on where the page sends it,
     * which the app's client may take (Robolectric's web view neither loads nor follows a page).
     */
    static void follow(WebView page) throws Exception {
        String html;
        // The page is fetched from the URL last handed to the web view and read as UTF-8 text.
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Only an immediate meta refresh (zero delay) counts as going on, and its URL runs to the
        // next quote. A page without one, such as a registration neither completed nor cancelled,
        // is left where it is.
        Matcher next = Pattern.compile("content=\"0;url=([^\"]+)\"").matcher(html);
        if (next.find()) {
            // The next URL goes to the app's client as a navigation would, so the app sees the
            // complete or cancel URL. The return value is not checked.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next.group(1));
        }
    }

    /**
     * Returns the name and registration id of the first stored card, or null when the table has
     * none.
     */
    private String[] storedCard() {
        try (Cursor cards = app.getContentResolver().query(CreditCardTable.contentUri("no.welvador.android.provider"),
                new String[]{"name", "registrationId"}, null, null, null)) {
            return cards.moveToFirst() ? new String[]{cards.getString(0), cards.getString(1)} : null;
        }
    }

    @Test
    public void aCardApprovedOnTheRegistrationPageIsStoredAndOfferedOnTheBuyTab() throws Exception {
        Phone phone = Phone.launch();
        WebView page = addCard(phone);
        // The page's URL ends in the registration id: for the base URL plus "/checkout/r1", the id
        // is "r1".
        String registrationId = shadowOf(page).getLastLoadedUrl().replace(server.baseUrl() + "/checkout/", "");
        // The customer enters the card, the bank approves, and the page goes on to its complete URL.
        assertTrue(server.completeCardRegistration(registrationId, "Visa ****1234"));
        follow(page);

        DataGrafikkActivity main = phone.runUntilShown(DataGrafikkActivity.class);
        // Once the card is approved, the app is back on the main screen with its toast.
        assertEquals("The card is added", ShadowToast.getTextOfLatestToast());
        assertEquals("Visa ****1234", storedCard()[0]);
        assertEquals(registrationId, storedCard()[1]);
        Spinner methods = main.findViewById(R.id.fb_payment_method);
        ProductOrderFragment buy = (ProductOrderFragment) ((TicketsPagerAdapter) main.pager.getAdapter()).getItem(0);
        // The new card becomes the tab's selected method.
        phone.runUntil(() -> "Visa ****1234".equals(buy.paymentAdapter.getPaymentMethod(methods.getSelectedItemPosition()).name), 10);
    }

    @Test
    public void aRegistrationCancelledOnItsPageStoresNoCard() throws Exception {
        Phone phone = Phone.launch();
        WebView page = addCard(phone);
        String registrationId = shadowOf(page).getLastLoadedUrl().replace(server.baseUrl() + "/checkout/", "");
        // Not completed yet, the page stays; the customer cancels, and it goes on to its cancel URL.
        follow(page);
        phone.run(1);
        assertTrue(phone.screen() instanceof PayExActivity);
        assertTrue(server.cancelCardRegistration(registrationId));
        follow(page);

        phone.runUntilShown(DataGrafikkActivity.class);
        // A cancelled registration leaves the card table empty.
        assertEquals(null, storedCard());
    }

    @Test
    public void aSavedCardIsDeletedInTheSettingsAndARefusedDeleteShowsItsDialog() throws Exception {
        Phone phone = Phone.launch();
        WebView page = addCard(phone);
        String registrationId = shadowOf(page).getLastLoadedUrl().replace(server.baseUrl() + "/checkout/", "");
        assertTrue(server.completeCardRegistration(registrationId, "Visa ****1234"));
        follow(page);
        DataGrafikkActivity main = phone.runUntilShown(DataGrafikkActivity.class);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        SettingsActivity settings = phone.runUntilShown(SettingsActivity.class);
        ListView cards = settings.findViewById(R.id.settings_cards);
        // Exactly one saved card is expected: the one just approved.
        phone.runUntil(() -> cards.getCount() == 1, 10);
        // The customer prefers the card.
        PreferredPaymentMethodPreference preference = ((SettingsActivity.SettingsFragment) settings
                .getSupportFragmentManager().findFragmentById(R.id.settings_preferences)).paymentMethod;
        phone.runUntil(() -> preference.findIndexOfValue("Visa ****1234") >= 0, 10);
        // This mimics the preference's dialog: the value is set only if the change listener
        // accepts it.
        if (preference.callChangeListener("Visa ****1234")) {
            preference.setValue("Visa ****1234");
        }
        // The bank has not reversed the card's first charge yet: the server refuses, and says why.
        server.holdInitialTransaction(registrationId, true);
        // The tap asks for confirmation, and the positive button sends the delete.
        cards.performItemClick(null, 0, cards.getItemIdAtPosition(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The refusal's dialog title carries the profile id.
        phone.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ("The card could not be deleted (" + ((BaseApplication) app).datasetPreferences.profileInfo().profileId + ")")
                        .equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()), 10);
        // Refused at the server, the card stays stored here too.
        assertEquals("Visa ****1234", storedCard()[0]);

        // Once reversed, the card goes, at the server and here.
        server.holdInitialTransaction(registrationId, false);
        cards.performItemClick(null, 0, cards.getItemIdAtPosition(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.runUntil(() -> "The card is deleted".equals(ShadowToast.getTextOfLatestToast()), 10);
        assertEquals(null, storedCard());
        // The settings list empties as well as the table.
        phone.runUntil(() -> cards.getCount() == 0, 10);

        // The preferred card gone, the PTA's preferred method (its first) takes its place, and the customer is
        // asked for one: he picks invoice, which the settings then show.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.pref_payment_method), null));
        // The payment method dialog opens by itself, without a tap.
        phone.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && app.getString(R.string.settings_payment_method)
                .equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())), 10);
        // Item 1 is the second entry, which shows as "Faktura" below.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        phone.run(1);
        assertEquals("Faktura", preference.getEntry());
        // Opened again, the app's Buy tab starts with it.
        settings.onBackPressed();
        // A fresh launch reads the stored preference. Code 3 is the invoice picked here.
        Phone again = Phone.launch();
        DataGrafikkActivity next = again.runUntilShown(DataGrafikkActivity.class);
        Spinner methods = next.findViewById(R.id.fb_payment_method);
        ProductOrderFragment buy = (ProductOrderFragment) ((TicketsPagerAdapter) next.pager.getAdapter()).getItem(0);
        again.runUntil(() -> methods.getCount() > 1 && buy.paymentAdapter.getPaymentMethod(methods.getSelectedItemPosition()).code == 3, 10);
    }
}
