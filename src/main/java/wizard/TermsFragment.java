/*
 * Shows the terms of sale on a wizard page and enables Next only while the user's agreement box is
 * ticked. onStart loads the configuration and takes its "termsOfSales" text. Once the text arrives
 * on the main thread it is shown as HTML and the checkbox is enabled. A missing text or a failed
 * load logs the error and shows a load error dialog. Unlike the privacy policy page, this page
 * does not save the agreement.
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

import app.sync.ProfileStore;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;

import no.welvador.android.R;

import ticketing.Configuration;

import ui.HtmlUtils;

import util.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TermsFragment extends WizardFragment {

    public static final Logger LOG = LoggerFactory.getLogger(TermsFragment.class);

    public ProgressBar progressBar;
    public TextView termsView;
    public CheckBox agreeCheckBox;


    @Override public final View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_wizard_terms, container, false);
    }


    @Override public final void onStart() {
        super.onStart();

        // Shown on every start, since the terms are reloaded each time.
        progressBar.setVisibility(View.VISIBLE);

        final FragmentActivity activity = getActivity();
        assert activity != null;

        Single configSingle = profileStore.loadConfiguration();
        // Pulls the terms text out of the loaded configuration; a null text is thrown as an error
        // so it reaches onError instead of onSuccess.
        Single termsSingle = configSingle.map(new Function() {
                @Override
                public Object apply(Object value) {
                    Configuration config = (Configuration) value;
                    String terms = ProfileStore.getText(config, "termsOfSales");
                    if (terms == null) {
                        throw new NullPointerException("Terms text missing from configuration");
                    }
                    return terms;
                }
            })
            .observeOn(AndroidSchedulers.mainThread());
        // doFinally hides the progress bar whether the load succeeds, fails or is disposed.
        Single finishingSingle = termsSingle.doFinally(new Action() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        DisposableSingleObserver observer = new DisposableSingleObserver() {

                @Override public void onSuccess(Object result) {
                    String terms = (String) result;
                    termsView.setText(HtmlUtils.fromHtml(terms));
                    termsView.setMovementMethod(LinkMovementMethod.getInstance());
                    // LinkMovementMethod makes links in the terms respond to taps, and the
                    // checkbox is enabled only after the text is in place.
                    agreeCheckBox.setEnabled(true);
                }


                @Override public void onError(Throwable t) {
                    Preconditions.logError(t);
                    // The error is logged through Preconditions and reported with a load error
                    // dialog; the checkbox stays disabled.
                    ErrorDialogs.showLoadError(activity);
                }
            };
        finishingSingle.subscribe(observer);
        // Added to the fragment's subscriptions so it is cancelled with them.
        disposables.add(observer);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.fwt_progress);
        termsView = view.findViewById(R.id.fwt_textView_terms);
        agreeCheckBox = view.findViewById(R.id.fwt_checkBox_agree);
        // Ticking the box only toggles Next; nothing is stored.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNextEnabled(isChecked);
            }
        });
    }


    @Override public final void onNext() {
        // Agreement only gates whether Next is enabled, so advancing needs no further work.
        navigate(true);
    }

}
