package verification;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import api.MobileNumber;
import app.sync.AccountCleaner;
import app.sync.BackgroundTask;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import prefs.DatasetPreferences;
import profile.ClaimMobileProfileRequest;
import wizard.WizardFragment;

/**
 * Claims the mobile profile that the wizard's phone page asked for, with the
 * verification code from the SMS, and keeps the customer's credentials (the customer id and the
 * wizard's session token as the password) and the profile, once another profile's data is cleared
 * (BackgroundTask kind 1). The SMS listening's cleanup timer runs on scheduler.
 */
public final class ProfileManager {

    public static final Logger LOG = LoggerFactory.getLogger(ProfileManager.class);

    public final Context context;
    public final AccountCleaner accounts;
    public final Scheduler scheduler;

    public ProfileManager(Context context, AccountCleaner accounts, Scheduler scheduler) {
        this.context = context;
        this.accounts = accounts;
        this.scheduler = scheduler;
    }

    public void claim(String code) {
        ClaimMobileProfileRequest request = new ClaimMobileProfileRequest();
        // The number and token are static wizard state read at claim time, so the wizard must have
        // set them before the SMS arrives.
        MobileNumber number = AccountCleaner.toMobileNumber(WizardFragment.lastPhoneNumber);
        // The session token doubles as the password, so the value sent is the value saved.
        String password = WizardFragment.sessionToken;
        request.mobileNumber = number;
        request.verificationCode = code;
        request.password = password;
        // Both the request and its results run on the io scheduler, so the store update below
        // happens off the main thread.
        accounts.profileApi.claimMobileProfile(accounts.clientId, request)
                .subscribeOn(Schedulers.io())
                .subscribe(profile -> {
                    // Another profile's login, saved cards and itemized travels go before this one is stored.
                    new BackgroundTask(1, accounts, AccountCleaner.toProfileId(String.valueOf(profile.mobileProfileId))).run();
                    // commit, not apply, writes synchronously, so the credentials are on disk
                    // before the profile is published below.
                    accounts.profileStore.settings.preferences.edit()
                            .putString(DatasetPreferences.CUSTOMER_ID, profile.customerId)
                            .putString(DatasetPreferences.CUSTOMER_PASSWORD, password)
                            .putString(DatasetPreferences.PROFILE_ID, String.valueOf(profile.mobileProfileId))
                            .commit();
                    // Set last, so anything that reads profile finds its credentials already
                    // saved.
                    accounts.profileStore.profile = profile;
                }, error -> LOG.error("Mobile profile not claimed", error));
    }
}
