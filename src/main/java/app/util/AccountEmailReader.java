/*
 * Collects the names of the device's accounts that match Android's e-mail pattern, read anew each
 * time the returned Single is subscribed.
 */
package app.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/** The e-mail addresses among the phone's accounts. */
public final class AccountEmailReader {

    public Single<List<String>> read(Context context) {
        // Only the application context is captured by the deferred lambda, not the caller's
        // context.
        Context app = context.getApplicationContext();
        return Single.fromCallable(() -> {
            List<String> emails = new ArrayList<>();
            for (Account account : AccountManager.get(app).getAccounts()) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    emails.add(account.name);
                }
            }
            return emails;
        });
    }
}
