/*
 * Fetches the privacy policy in the device's preferred languages. createRequest turns the
 * configured locale list into an Accept-Language value and asks the TicketingApi for the policies
 * at baseUrl. It resubscribes after failures under a fresh RetryPredicate, maps the
 * PrivacyPolicies result to a single PrivacyPolicy with a ResultMapper, and hands errors to a
 * ResultHandler. Both helpers receive this service.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import api.TicketingApi;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import io.reactivex.Single;
import io.reactivex.functions.Predicate;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;
import model.PrivacyPolicies;
import policy.PrivacyPolicy;

import no.ralmelin.android.network2.interceptor.exception.NoContentException;

public final class ProfileService {

    public static final Logger log = LoggerFactory.getLogger(ProfileService.class);

    public final SharedPreferences preferences;

    public final TicketingApi client;

    public final String baseUrl;

    // Retries a failed request up to five times, unless the server answered without content.
    public static final class RetryPredicate implements Predicate<Throwable> {

        /**
         * Counts calls to test, including a call that sees a NoContentException.
         */
        public int attempts;

        @Override
        public final boolean test(final Throwable e) {
            // The post-increment compares the old count, so only the first five calls can allow a
            // retry and the sixth and later calls never do.
            return attempts++ < 5 && !NoContentException.class.isInstance(e);
        }

    }

    public ProfileService(final SharedPreferences preferences, final TicketingApi client, final String baseUrl) {
        super();
        this.preferences = preferences;
        this.client = client;
        this.baseUrl = baseUrl;
    }

    public final Single<PrivacyPolicy> createRequest(final Context context) {
        final LocaleListCompat locales = ConfigurationCompat.getLocales(context.getResources().getConfiguration());
        // Accept-Language: full language-country tags first, then the bare languages with a lower weight.
        final StringBuilder sb = new StringBuilder();
        // For locales en-US then fr the result is "en-US,fr,en;q=0.5,fr;q=0.5"; an empty locale
        // list gives an empty string.
        for (int i = 0; i < locales.size(); i++) {
            final Locale locale = locales.get(i);
            if (i > 0) {
                sb.append(',');
            }
            sb.append(locale.getLanguage());
            if (!locale.getCountry().isEmpty()) {
                sb.append('-');
                sb.append(locale.getCountry());
            }
        }
        for (int i = 0; i < locales.size(); i++) {
            final Locale locale = locales.get(i);
            sb.append(',');
            sb.append(locale.getLanguage());
            sb.append(";q=0.5");
        }
        final String acceptLanguage = sb.toString();
        // A new RetryPredicate per call gives each request its own count of five.
        final Single<PrivacyPolicies> observable = client.getPrivacyPolicies(baseUrl, acceptLanguage).retry(new RetryPredicate());
        final Single<PrivacyPolicy> mapped = observable.map(new ResultMapper(this));
        // Because it sits after retry, the error hook fires only once retries are exhausted or
        // refused.
        return mapped.doOnError(new ResultHandler(this));
    }

}
