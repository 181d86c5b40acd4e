package app.sync;

import io.reactivex.Completable;

/**
 * Own piece: keeps the stored mobile profile in step with the sales server; clean() (the download
 * queue's MOBILE_PROFILE job) loads the customer's profile from the server again.
 */
public final class AccountCleaner {

    public final ProfileStore profileStore;

    public AccountCleaner(ProfileStore profileStore) {
        this.profileStore = profileStore;
    }

    public Completable clean() {
        return profileStore.load().ignoreElement();
    }
}
