package app.sync;

import api.MobileNumber;
import io.reactivex.functions.Action;
import prefs.DatasetPreferences;

/**
 * Before a mobile profile is bound to this phone again (kind 1), forgets the stored
 * profile and its credentials, which the rebind makes void; so too once the profile is deleted
 * (DeleteProfileViewModel).
 */
public final class AccountTask implements Action {

    public final int kind;
    public final AccountCleaner repository;
    public final MobileNumber number;

    public AccountTask(int kind, AccountCleaner repository, MobileNumber number) {
        this.kind = kind;
        this.repository = repository;
        this.number = number;
    }

    @Override
    public void run() {
        // commit() writes before run() returns, so a step after this action no longer finds the
        // old credentials in the settings.
        repository.profileStore.settings.preferences.edit()
                .remove(DatasetPreferences.CUSTOMER_ID)
                .remove(DatasetPreferences.CUSTOMER_PASSWORD)
                .remove(DatasetPreferences.PROFILE_ID)
                .commit();
        // Cleared after the keys are removed, so current() returns null from here until a new
        // load.
        repository.profileStore.profile = null;
    }
}
