package account;

import app.sync.AccountCleaner;
import io.reactivex.Completable;
import io.reactivex.functions.Function;
import profile.MobileProfile;

/**
 * What follows a fetched profile; kind 0 (after the privacy policy was accepted) runs
 * the account cleaner's profile refresh once the fetched profile is there.
 */
public final class AccountAction implements Function<MobileProfile, Completable> {
    public final AccountCleaner cleaner;
    public final int kind;

    public AccountAction(AccountCleaner cleaner, int kind) {
        this.cleaner = cleaner;
        this.kind = kind;
    }

    @Override
    public Completable apply(MobileProfile profile) {
        // Kind 0 completes at once; any other kind runs cleaner.clean(). The profile itself is
        // never read.
        return kind == 0 ? Completable.complete() : cleaner.clean();
    }
}
