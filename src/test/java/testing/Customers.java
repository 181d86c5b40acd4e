package testing;

import android.app.Application;

import android.preference.PreferenceManager;

import api.MobileNumber;
import api.TicketingApi;
import prefs.DatasetPreferences;
import profile.ClaimMobileProfileRequest;
import profile.CreateMobileProfileRequest;
import profile.MobileProfile;
import salesserver.SalesServer;

/**
 * Signs a customer up at the stand-in sales server as the wizard does (create the profile, claim it
 * with the SMS code) and stores its credentials where the app reads them.
 */
public final class Customers {
    private Customers() {
    }

    /**
     * Both server calls block, so an error from either is thrown here and nothing is stored.
     */
    public static MobileProfile signUp(Application app, TicketingApi api, SalesServer server, String number,
            String password) {
        CreateMobileProfileRequest create = new CreateMobileProfileRequest();
        create.mobileNumber = new MobileNumber("47", number);
        create.password = password;
        create.privacyPolicyAccepted = true;
        // The claim needs the code the server sends for this create, so the create must be done
        // first.
        api.createMobileProfile("welvador", create).blockingAwait();
        ClaimMobileProfileRequest claim = new ClaimMobileProfileRequest();
        claim.mobileNumber = create.mobileNumber;
        claim.verificationCode = server.smsCode("47", number);
        MobileProfile profile = api.claimMobileProfile("welvador", claim).blockingGet();
        // commit, not apply, so the ids are on disk before the app starts and reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(DatasetPreferences.CUSTOMER_ID, profile.customerId)
                .putString(DatasetPreferences.CUSTOMER_PASSWORD, password)
                .putString(DatasetPreferences.PROFILE_ID, String.valueOf(profile.mobileProfileId)).commit();
        return profile;
    }
}
