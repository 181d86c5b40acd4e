/*
 * Handles the privacy-policy load: on success the policy's HTML goes into the fragment's web view,
 * and on failure the error is logged and the error view is shown.
 */
package cb;

import android.view.View;

import io.reactivex.observers.DisposableSingleObserver;
import no.ralmelin.android.privacypolicy.PrivacyPolicyFragment;
import policy.PrivacyPolicy;

/** Shows the loaded privacy policy in the fragment's web view, or its error text. */
public final class ProfileObserver extends DisposableSingleObserver<PrivacyPolicy> {

    public final PrivacyPolicyFragment fragment;

    public ProfileObserver(PrivacyPolicyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(PrivacyPolicy policy) {
        // The progress bar is hidden on both outcomes.
        fragment.progressBar.setVisibility(View.GONE);
        // The policy text is loaded as UTF-8 HTML with no base URL and no history URL.
        fragment.contentView.loadDataWithBaseURL(null, policy.getText(), "text/html", "UTF-8", null);
    }

    @Override
    public void onError(Throwable e) {
        PrivacyPolicyFragment.logger.error("Privacy policy not loaded", e);
        fragment.progressBar.setVisibility(View.GONE);
        fragment.errorView.setVisibility(View.VISIBLE);
    }
}
