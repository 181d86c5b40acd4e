/*
 * Drives the delete-profile screen through the whole app against a SalesServer. Each test starts a
 * server and points the app settings at it. Only then does it fetch the Application, which is
 * created lazily, so it starts with that URL. A SecurityManager records and refuses the app's call
 * to exit, keeping the JVM alive. A successful delete must restart the app at the splash and
 * remove the stored credentials and the server profile. A card registered earlier must not show up
 * for the next profile. A refused delete must keep the credentials and offer a call to support.
 */
package no.ralmelin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import androidx.preference.PreferenceScreen;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import api.TicketingApi;
import app.main.BaseApplication;
import model.CreditCardTable;
import no.priteria.routeplanner.common.activity.SplashActivity;
import no.welvador.android.R;
import prefs.DatasetPreferences;
import profile.MobileProfile;
import salesserver.SalesServer;
import testing.AppRunner;
import testing.AppSettings;
import testing.Await;
import testing.Customers;
import testing.Phone;
import wizard.PhoneNumberFragment;

/** Delete my profile, from the settings, against the stand-in sales server. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeleteProfileActivityTest {
    private SalesServer server;
    private Application app;
    /**
     * Only one manager per test instance; it is installed in setup and removed in teardown.
     */
    private final NoExit noExit = new NoExit();

    @Before
    public void startServerThenApp() throws Exception {
        server = SalesServer.start(0);
        AppSettings.pointAppAt(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Installed after the app exists; any exit from then on is recorded in noExit.status.
        System.setSecurityManager(noExit);
    }

    @After
    public void stopServer() {
        // Removed before anything else, so later code in this JVM can exit normally again.
        System.setSecurityManager(null);
        server.stop();
    }

    @Test
    public void aSignedUpUserDeletesTheProfileAndTheAppRestarts() throws Exception {
        // The same API object is used after the delete to check that the server has forgotten the
        // profile.
        TicketingApi api = ((BaseApplication) app).profileStore.api;
        MobileProfile profile = Customers.signUp(app, api, server, "91000041", "secret-pass");
        Phone phone = Phone.launch();
        DeleteProfileActivity screen = openDeleteProfile(phone);

        screen.binding.button.performClick();
        // Confirms the dialog that the delete button opens.
        clickPositive(R.string.delete_profile_confirmationDialog_title);

        SplashActivity splash = phone.runUntilShown(SplashActivity.class);
        // Masks out the other flags and checks only that both CLEAR_TASK and NEW_TASK are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                splash.getIntent().getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        // Status 0 means the app asked to exit with 0 and was refused.
        assertEquals(Integer.valueOf(0), noExit.status);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertNull(preferences.getString(DatasetPreferences.CUSTOMER_ID, null));
        assertNull(preferences.getString(DatasetPreferences.CUSTOMER_PASSWORD, null));
        // blockingGet rethrows the failed request as a RuntimeException.
        Throwable gone = assertThrows(RuntimeException.class, () -> api.getMobileProfile(profile.customerId,
                "secret-pass", "welvador", String.valueOf(profile.mobileProfileId)).blockingGet());
        assertEquals("HTTP 404 Not Found", gone.getMessage());
        // The restarted app sends the user, who has no profile now, through the sign-up wizard.
        phone.runUntilShown(InitActivity.class);
    }

    @Test
    public void anotherProfileSigningUpAfterTheDeleteFindsNoneOfTheFormerProfilesCards() throws Exception {
        // Its customer ID is later compared with the new sign-up's.
        MobileProfile former = Customers.signUp(app, ((BaseApplication) app).profileStore.api, server, "91000043", "secret-pass");
        Phone phone = Phone.launch();
        // A card registered for the profile that is then deleted.
        WebView page = PayExActivityTest.addCard(phone);
        // The checkout ID is the last loaded URL without its base and "/checkout/" prefix, e.g.
        // ".../checkout/abc" gives "abc".
        server.completeCardRegistration(shadowOf(page).getLastLoadedUrl().replace(server.baseUrl() + "/checkout/", ""), "Visa ****1234");
        PayExActivityTest.follow(page);
        DeleteProfileActivity screen = openDeleteProfile(phone);
        // Exactly one card is stored before the delete.
        assertEquals(1, cards());
        screen.binding.button.performClick();
        clickPositive(R.string.delete_profile_confirmationDialog_title);

        // A new customer signs up on the phone through the wizard: the former profile's card and login are gone.
        InitActivity wizard = phone.runUntilShown(InitActivity.class);
        // The wizard's first two pages each need their box ticked before Next.
        InitActivityTest.agree(phone, wizard);
        InitActivityTest.agree(phone, wizard);
        PhoneNumberFragment phonePage = (PhoneNumberFragment) InitActivityTest.page(wizard);
        phonePage.phoneInput.setText("+47 910 00 044");
        wizard.nextButton.performClick();
        phone.runUntil(() -> wizard.viewPager.getCurrentItem() == 3, 10);
        // Claims the profile with the code the server issued for this number.
        phonePage.profileManager.claim(server.smsCode("47", "91000044"));
        phone.runUntil(((BaseApplication) app).datasetPreferences::isProfileComplete, 10);
        assertNotEquals(former.customerId, PreferenceManager.getDefaultSharedPreferences(app).getString(DatasetPreferences.CUSTOMER_ID, null));
        assertEquals(0, cards());
    }

    private int cards() {
        // try-with-resources closes the cursor once the count is read.
        try (Cursor cards = app.getContentResolver().query(CreditCardTable.contentUri("no.welvador.android.provider"), null, null, null, null)) {
            return cards.getCount();
        }
    }

    @Test
    public void aRefusedDeleteShowsTheErrorThenDialsSupport() throws Exception {
        Customers.signUp(app, ((BaseApplication) app).profileStore.api, server, "91000042", "secret-pass");
        Phone phone = Phone.launch();
        DeleteProfileActivity screen = openDeleteProfile(phone);
        // The server refuses the stored credentials.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(DatasetPreferences.CUSTOMER_PASSWORD, "wrong-pass").commit();

        screen.binding.button.performClick();
        clickPositive(R.string.delete_profile_confirmationDialog_title);
        // The error dialog's positive button leads on to the dial intent.
        clickPositive(R.string.delete_profile_errorDeletingProfileDialog_title);

        // The dial intent starts later. peek leaves it in place, so the get below still returns
        // it.
        Await.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:81500000", dial.getDataString());
        // A failed delete leaves the stored login in place.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString(DatasetPreferences.CUSTOMER_ID, null));
        // Still null, so exit was never requested.
        assertNull(noExit.status);
    }

    /** From the main screen's menu to the settings, then its delete-profile link. */
    private static DeleteProfileActivity openDeleteProfile(Phone phone) throws Exception {
        DataGrafikkActivity main = phone.runUntilShown(DataGrafikkActivity.class);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        SettingsActivity settings = phone.runUntilShown(SettingsActivity.class);
        PreferenceScreen preferences = ((SettingsActivity.SettingsFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_preferences)).getPreferenceScreen();
        // Assumes the delete-profile link is the last preference on the screen.
        preferences.getPreference(preferences.getPreferenceCount() - 1).performClick();
        return phone.runUntilShown(DeleteProfileActivity.class);
    }

    /** Waits for the dialog with this title, then taps its positive button. */
    private void clickPositive(int title) throws Exception {
        String shown = app.getString(title);
        // Waits for a showing dialog with this exact title, so an earlier dialog that is still the
        // latest is not tapped by mistake.
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shown.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Keeps the test JVM from the app's exit: notes the status that Runtime.exit is called with and refuses it. */
    private static final class NoExit extends SecurityManager {
        /**
         * Volatile because exit may be called from another thread than the test's.
         */
        volatile Integer status;

        /**
         * Empty, so every other check passes, including the setSecurityManager(null) in teardown.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Throwing here makes Runtime.exit return with an exception to its caller instead of
            // stopping the JVM.
            throw new SecurityException("exit " + status);
        }
    }
}
