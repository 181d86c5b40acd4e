/*
 * Shows the privacy policy on a wizard page and records whether the user accepts it. onCreateView
 * inflates the layout and onViewCreated binds its views. onStart, which runs after both, loads the
 * policy text and enables the checkbox once the text arrives. Ticking the box saves the choice
 * under "fara_privacy_policy_enabled", which PhoneNumberFragment sends as the privacy policy
 * acceptance, and enables Next.
 */
package wizard;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import alerts.ErrorDialogs;

import app.sync.ProfileService;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.observers.DisposableSingleObserver;

import javax.inject.Inject;

import no.welvador.android.R;

import policy.PrivacyPolicy;

import ui.HtmlUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PrivacyPolicyFragment extends WizardFragment {

    public static final Logger LOG = LoggerFactory.getLogger(PrivacyPolicyFragment.class);

    public ProgressBar progressBar;
    public TextView policyView;
    public CheckBox agreeCheckBox;
    /**
     * Provides the policy request and the shared preferences that the acceptance is written to.
     */
    @Inject public ProfileService policyService;


    @Override
    public final View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Shares the terms page's layout, so the views are looked up with its ids.
        return inflater.inflate(R.layout.fragment_wizard_terms, container, false);
    }


    @Override
    public final void onStart() {
        super.onStart();

        // Each start reloads the policy, and the progress bar stays visible until the load ends.
        progressBar.setVisibility(View.VISIBLE);

        final FragmentActivity activity = getActivity();
        assert activity != null;

        // The policy is loaded on Schedulers.io() and delivered through AndroidSchedulers.mainThread() before the views are
        // touched.
        Single policySingle = policyService.createRequest(activity)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
        // doFinally hides the progress bar after success, after an error, or when the subscription
        // is disposed.
        Single finishingSingle = policySingle.doFinally(new Action() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        DisposableSingleObserver observer = new DisposableSingleObserver() {

                @Override public void onSuccess(Object result) {
                    PrivacyPolicy policy = (PrivacyPolicy) result;
                    policyView.setText(HtmlUtils.fromHtml(policy.getText()));
                    policyView.setMovementMethod(LinkMovementMethod.getInstance());
                    // The checkbox is enabled only after the HTML text is set; LinkMovementMethod
                    // makes links in the text respond to taps.
                    agreeCheckBox.setEnabled(true);
                }


                @Override public void onError(Throwable t) {
                    LOG.error("Unable to load privacy policy", t);
                    // On failure the text and checkbox are left unchanged and a load error dialog
                    // is shown.
                    ErrorDialogs.showLoadError(activity);
                }
            };
        finishingSingle.subscribe(observer);
        // Kept so the load is cancelled together with the fragment's other subscriptions.
        disposables.add(observer);
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.fwt_progress);
        policyView = view.findViewById(R.id.fwt_textView_terms);

        agreeCheckBox = view.findViewById(R.id.fwt_checkBox_agree);
        agreeCheckBox.setText(R.string.privacy_policy_accept); // Reuse terms layout
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The phone page sends this with the new profile (privacyPolicyAccepted).
                policyService.preferences.edit().putBoolean("fara_privacy_policy_enabled", isChecked).apply();
                // Next follows the checkbox, so unticking it blocks advancing.
                setNextEnabled(isChecked);
            }
        });
    }


    @Override public final void onNext() {
        // The checkbox has already saved the acceptance, so Next only advances.
        navigate(true);
    }

}
