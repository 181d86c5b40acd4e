package no.ralmelin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import alerts.AlertDialogFragment;
import api.MobileNumber;
import app.main.BaseApplication;
import app.sync.ProfileStore;
import model.OrderRequest;
import model.TicketContract;
import profile.MobileProfile;
import no.welvador.android.R;
import prefs.DatasetPreferences;
import testing.Phone;
import wizard.PhoneNumberFragment;
import profile.ClaimMobileProfileRequest;
import profile.CreateMobileProfileRequest;
import salesserver.SalesServer;
import testing.Await;
import testing.AppSettings;
import wizard.WizardFragment;

/** The first-run wizard in the real InnApplication against the stand-in sales server. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InitActivityTest {
    private SalesServer server;
    private Application app;
    private Phone phone;
    private String orderId;

    @Before
    public void startServerThenApp() throws Exception {
        // Port 0 lets the system pick a free port. The app is pointed at the server's URL only
        // after it starts, because that URL is known only then.
        server = SalesServer.start(0);
        AppSettings.pointAppAt(server.baseUrl());
        // Under LazyApplication ON, the application is created on this first request, so the
        // server URL has to be set before this call.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // Each test starts its own server, so each one must be stopped to release its port.
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        Await.until(done);
    }

    /**
     * This is the fragment of the pager's current page. It is valid only while the current item is
     * an index into fragments.
     */
    static WizardFragment page(InitActivity activity) {
        return activity.pagerAdapter.fragments[activity.viewPager.getCurrentItem()];
    }

    /**
     * Accepts one server-text page. The box stays disabled until its page is ready. Next must stay
     * disabled until the box is checked, and the click's page change runs on the next main-looper
     * idle.
     */
    static void agree(Phone phone, InitActivity activity) throws Exception {
        CheckBox agree = page(activity).requireView().findViewById(R.id.fwt_checkBox_agree);
        phone.runUntil(agree::isEnabled, 10);
        assertFalse(activity.nextButton.isEnabled());
        agree.setChecked(true);
        assertTrue(activity.nextButton.isEnabled());
        activity.nextButton.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aNewUserSignsUpThroughTheWizardAndLandsOnTheMainScreen() throws Exception {
        // No profile: the splash's main screen sends the user through the wizard first.
        Phone phone = Phone.launch();
        InitActivity activity = phone.runUntilShown(InitActivity.class);

        // Terms of sale and privacy policy, each from the server, each to be accepted.
        agree(phone, activity);
        // The first page is read after leaving it, so its view must still exist. The terms text is
        // trimmed, but the policy text below must match exactly.
        TextView terms = activity.pagerAdapter.fragments[0].requireView().findViewById(R.id.fwt_textView_terms);
        assertEquals("Billetter kjøpt i appen refunderes ikke.", terms.getText().toString().trim());
        agree(phone, activity);
        TextView policy = activity.pagerAdapter.fragments[1].requireView().findViewById(R.id.fwt_textView_terms);
        assertEquals("We store your phone number and purchases in order to issue tickets.", policy.getText().toString());

        // The phone number: the server creates a profile and sends its code by SMS.
        assertEquals(2, activity.viewPager.getCurrentItem());
        // Two agree() calls have moved the pager to index 2.
        PhoneNumberFragment phonePage = (PhoneNumberFragment) page(activity);
        // The number is entered with its country code and spaces. The server keys the code by "47"
        // and "91000011", so the app has to split and strip "+47 910 00 011" into those parts.
        phonePage.phoneInput.setText("+47 910 00 011");
        activity.nextButton.performClick();
        // Index 3 is reached only after the server has created the profile. Only then does smsCode
        // have a code to return.
        phone.runUntil(() -> activity.viewPager.getCurrentItem() == 3, 10);
        // The SMS Retriever (Play services, not here) hands the SMS's code to the profile manager.
        phonePage.profileManager.claim(server.smsCode("47", "91000011"));
        DatasetPreferences settings = ((BaseApplication) app).datasetPreferences;
        // The claim completes in the background, so the name page is used only once the profile is
        // complete.
        phone.runUntil(settings::isProfileComplete, 10);

        // Name, then e-mail with receipts: both saved in the profile at the server.
        ((EditText) page(activity).requireView().findViewById(R.id.fwn_first_name)).setText("Kari");
        activity.nextButton.performClick();
        // Runs the page change posted by the click, because page() reads the pager's current item.
        ShadowLooper.idleMainLooper();
        ((EditText) page(activity).requireView().findViewById(R.id.fwea_email)).setText("kari@example.com");
        ((CheckBox) page(activity).requireView().findViewById(R.id.fwea_checkBox_send_receipt)).setChecked(true);
        activity.nextButton.performClick();
        // Index 5 follows the profile save at the server. The preferences are checked only after
        // that.
        phone.runUntil(() -> activity.viewPager.getCurrentItem() == 5, 10);
        assertEquals("kari@example.com", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.pref_email_email), null));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.pref_email_bool), false));

        // Finish opens the main screen, and the wizard goes.
        assertEquals(activity.getString(R.string.finish), activity.nextButton.getText().toString());
        activity.nextButton.performClick();
        phone.runUntilShown(DataGrafikkActivity.class);
        // The wizard is destroyed only after the main screen is shown, so it is awaited
        // separately.
        phone.runUntil(activity::isDestroyed, 10);
        // The profile as the server keeps it: with the privacy policy accepted on its page.
        ProfileStore store = ((BaseApplication) app).profileStore;
        assertTrue(store.load().blockingGet().privacyPolicyAccepted);
        assertEquals("Kari", store.profile.firstName);
    }

    /** A profile with a ticket bought on its old phone, taken over on this one: its transfer question on screen. */
    private TransferActivity takeOverAProfileWithATicket() throws Exception {
        // The old phone: the number's profile, and a ticket bought on it by invoice.
        ProfileStore store = ((BaseApplication) app).profileStore;
        // The old phone's profile is created and claimed directly through the API, bypassing the
        // wizard.
        CreateMobileProfileRequest create = new CreateMobileProfileRequest();
        create.mobileNumber = new MobileNumber("47", "91000012");
        create.password = "old-phone-pass";
        store.api.createMobileProfile("welvador", create).blockingAwait();
        ClaimMobileProfileRequest claim = new ClaimMobileProfileRequest();
        claim.mobileNumber = create.mobileNumber;
        claim.verificationCode = server.smsCode("47", "91000012");
        MobileProfile old = store.api.claimMobileProfile("welvador", claim).blockingGet();
        OrderRequest order = new OrderRequest();
        order.paymentMethod = 3;
        order.productMedium = 1;
        order.products = List.of(Map.of("productId", 101, "count", 1));
        order.fromZone = 1;
        order.toZone = 1;
        // Kept in a field so that storedTickets() can look for this order's tickets on this phone.
        orderId = store.api.createSingleTicketOrder(old.customerId, "old-phone-pass", "welvador", order, null)
                .blockingGet().orderId;

        // This phone: the wizard with the same number.
        phone = Phone.launch();
        InitActivity activity = phone.runUntilShown(InitActivity.class);
        agree(phone, activity);
        agree(phone, activity);
        PhoneNumberFragment phonePage = (PhoneNumberFragment) page(activity);
        // The number is entered without a country code. It must still match the profile created
        // with "47" and "91000012".
        phonePage.phoneInput.setText("91000012");
        activity.nextButton.performClick();

        // The number has a profile: the customer is asked, and takes it over to this phone.
        phone.runUntil(() -> phonePage.getChildFragmentManager().findFragmentByTag("pnf_dialog_profile_in_use") != null, 10);
        AlertDialogFragment question = (AlertDialogFragment) phonePage.getChildFragmentManager()
                .findFragmentByTag("pnf_dialog_profile_in_use");
        // Lets the dialog fragment create its dialog before its button is used.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) question.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.runUntil(() -> activity.viewPager.getCurrentItem() == 3, 10);
        phonePage.profileManager.claim(server.smsCode("47", "91000012"));
        phone.runUntil(((BaseApplication) app).datasetPreferences::isProfileComplete, 10);
        ((EditText) page(activity).requireView().findViewById(R.id.fwn_first_name)).setText("Kari");
        activity.nextButton.performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) page(activity).requireView().findViewById(R.id.fwea_email)).setText("kari@example.com");
        // The receipt box is left unchecked here, unlike in the sign-up test.
        activity.nextButton.performClick();
        phone.runUntil(() -> activity.viewPager.getCurrentItem() == 5, 10);
        activity.nextButton.performClick();

        // Its valid ticket is not on this phone: the customer is asked.
        TransferActivity transfer = phone.runUntilShown(TransferActivity.class);
        // transferDialog is null until the transfer screen builds it.
        phone.runUntil(() -> transfer.transferDialog != null && transfer.transferDialog.isShowing(), 10);
        return transfer;
    }

    /**
     * Counts this phone's stored rows for orderId. Try-with-resources closes the cursor.
     */
    private int storedTickets() {
        try (Cursor stored = app.getContentResolver().query(TicketContract.contentUri("no.welvador.android.provider"),
                new String[]{"_id"}, "orderId=?", new String[]{orderId}, null)) {
            return stored.getCount();
        }
    }

    @Test
    public void aProfileTakenOverFromAnotherPhoneBringsItsTicketsWhenTheCustomerSaysSo() throws Exception {
        // Positive means the customer agrees to bring the ticket to this phone.
        takeOverAProfileWithATicket().transferDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        phone.runUntilShown(DataGrafikkActivity.class);
        assertEquals(1, storedTickets());
    }

    @Test
    public void aTransferRefusedLeavesTheTicketsOnTheOtherPhone() throws Exception {
        takeOverAProfileWithATicket().transferDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        phone.runUntilShown(DataGrafikkActivity.class);
        // Nor do the screens' ticket updates bring it.
        phone.run(30);
        assertEquals(0, storedTickets());
    }
}
