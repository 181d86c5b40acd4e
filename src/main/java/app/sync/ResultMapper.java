/*
 * An RxJava mapping step that turns the server's PrivacyPolicies response into a single
 * PrivacyPolicy; anything thrown in apply becomes the stream's error.
 */
package app.sync;

import java.util.Locale;
import java.util.NoSuchElementException;

import io.reactivex.functions.Function;
import model.PrivacyPolicies;
import policy.PrivacyPolicy;

/** Picks, of the PTA's privacy policies, the one in the phone's language, else the first. */
public final class ResultMapper implements Function<PrivacyPolicies, PrivacyPolicy> {

    public final ProfileService service;

    public ResultMapper(ProfileService service) {
        this.service = service;
    }

    @Override
    public PrivacyPolicy apply(PrivacyPolicies policies) {
        // A null or empty list throws, so the chain ends in an error instead of a value.
        if (policies.privacyPolicies == null || policies.privacyPolicies.isEmpty()) {
            throw new NoSuchElementException("The PTA has no privacy policy");
        }
        for (PrivacyPolicy policy : policies.privacyPolicies) {
            // Only the default locale's language code is compared, e.g. "nb" for nb_NO, and the
            // first match in list order wins.
            if (Locale.getDefault().getLanguage().equals(policy.language)) {
                return policy;
            }
        }
        return policies.privacyPolicies.get(0);
    }
}
