package app.sync;

import android.content.ContentResolver;

import api.MobileNumber;
import api.TicketingApi;
import io.reactivex.Completable;
import io.reactivex.Single;
import model.PhoneNumber;
import prefs.DatasetPreferences;
import profile.CreateMobileProfileRequest;
import profile.MobileProfile;
import profile.ProfileId;

/**
 * Keeps the stored mobile profile in step with the sales server; clean() (the download
 * queue's MOBILE_PROFILE job) loads the customer's profile from the server again. The wizard asks
 * the server for a new profile through it (profileApi, for the PTA clientId). BackgroundTask kind 1
 * clears the stored login and the account's data (preferences, contentResolver) for another profile.
 */
public final class AccountCleaner {

    public final ProfileStore profileStore;
    public final TicketingApi profileApi;
    public final String clientId;
    public final DatasetPreferences preferences;
    public final ContentResolver contentResolver;

    public AccountCleaner(ProfileStore profileStore) {
        this.profileStore = profileStore;
        // These are read once here. If profileStore later holds another api or settings, this
        // object keeps the first ones.
        this.profileApi = profileStore.api;
        // The server knows the client by the PTA short name.
        this.clientId = profileStore.ptaShortName;
        this.preferences = profileStore.settings;
        this.contentResolver = profileStore.settings.context.getContentResolver();
    }

    public static ProfileId toProfileId(String profileId) {
        return new ProfileId(profileId);
    }

    public static MobileNumber toMobileNumber(PhoneNumber number) {
        // The prefix and the number are sent as separate fields.
        return new MobileNumber(number.prefix, number.number);
    }

    /** Asks for a new profile for the number; the server sends the verification code by SMS. */
    public Completable requestProfile(MobileNumber number, String firstName, String lastName, String password,
            boolean privacyPolicyAccepted) {
        CreateMobileProfileRequest request = new CreateMobileProfileRequest();
        request.mobileNumber = number;
        request.firstName = firstName;
        request.lastName = lastName;
        request.password = password;
        request.privacyPolicyAccepted = privacyPolicyAccepted;
        // Completes with no value. The profile itself comes from a later load.
        return profileApi.createMobileProfile(clientId, request);
    }

    public Single<MobileProfile> loadProfile() {
        // This yields the loaded profile.
        return profileStore.load();
    }

    public Completable clean() {
        // This runs the same load as loadProfile but drops the profile, so only success or failure
        // reaches the caller.
        return profileStore.load().ignoreElement();
    }
}
