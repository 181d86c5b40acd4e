/*
 * Sends the entered e-mail, the receipt choice and the wizard's names as an update of the loaded
 * mobile profile, then keeps the profile the server returns in the profile store once the update
 * succeeds.
 */
package app.sync;

import account.ProfileInfo;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import profile.MobileProfile;
import profile.UpdateMobileProfileRequest;
import wizard.NameFragment;
import wizard.WizardFragment;

/**
 * Saves the wizard's entries (e-mail, receipt choice and the name page's names) in the
 * loaded mobile profile at the sales server, and keeps the profile the server returns.
 */
public final class SyncProfileCallable implements Function<MobileProfile, SingleSource<MobileProfile>> {

    public final AccountCleaner repository;
    public final boolean sendReceipt;
    public final String email;

    public SyncProfileCallable(AccountCleaner repository, boolean sendReceipt, String email) {
        this.repository = repository;
        this.sendReceipt = sendReceipt;
        this.email = email;
    }

    @Override
    public SingleSource<MobileProfile> apply(MobileProfile profile) {
        ProfileInfo info = repository.profileStore.settings.profileInfo();
        UpdateMobileProfileRequest request = new UpdateMobileProfileRequest();
        request.email = email;
        request.sendReceipt = sendReceipt;
        // When the wizard's saved state holds no name under the name page's key, the loaded
        // profile's own first or last name is sent, so an untouched name stays the same.
        request.firstName = WizardFragment.savedState.getString(NameFragment.WIZARD_SAVED_STATE_FIRST_NAME, profile.firstName);
        request.lastName = WizardFragment.savedState.getString(NameFragment.WIZARD_SAVED_STATE_LAST_NAME, profile.lastName);
        // The account and key come from the stored profile info, and the numeric profile id is
        // sent as text.
        Single<MobileProfile> update = repository.profileApi.updateMobileProfile(info.account, info.key, repository.clientId,
                String.valueOf(profile.mobileProfileId), request);
        // The store is replaced only on success; a failed update leaves the earlier profile and
        // passes the error downstream.
        return update.doOnSuccess(updated -> repository.profileStore.profile = updated);
    }
}
