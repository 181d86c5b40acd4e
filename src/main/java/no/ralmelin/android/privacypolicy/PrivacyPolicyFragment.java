/*
 * Shows the privacy policy with accept and cancel buttons. onViewCreated binds the views, and
 * onStart then uses them: it shows progress and runs the ProfileService request on the io
 * scheduler, with the result observed on the main thread by ProfileObserver. The observer is added
 * to the shared disposables. Accept posts a PrivacyPolicyAcceptEvent on the bus for the hosting
 * activity, and cancel acts like the back button.
 */
package no.ralmelin.android.privacypolicy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import cb.ProfileObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import no.welvador.android.R;

import ui.BaseFragment;

import app.sync.ProfileService;

import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

public final class PrivacyPolicyFragment extends BaseFragment {

  public static final Logger logger = LoggerFactory.getLogger(PrivacyPolicyFragment.class);

  @Inject public ProfileService policyService;

  public WebView contentView;
  public ProgressBar progressBar;
  public TextView errorView;
  public Button acceptButton;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    return inflater.inflate(R.layout.fragment_privacy_policy, container, false);
  }

  @Override
  public void onStart() {
    super.onStart();

    Context context = getContext();
    if (context == null) {
      // The request needs a context; a fragment without one is in an invalid state here.
      throw new IllegalStateException();
    }

    // Runs on each start, so a restarted fragment hides an old error and loads again.
    errorView.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);

    Single profileSingle = policyService.createRequest(context) //
        .subscribeOn(Schedulers.io()) //
        .observeOn(AndroidSchedulers.mainThread());
    ProfileObserver observer = new ProfileObserver(this);
    profileSingle.subscribe(observer);
    // Tracked in the base class's disposables with the other subscriptions of this fragment.
    disposables.add(observer);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    acceptButton = view.findViewById(R.id.fpp_accept);
    acceptButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // PrivacyPolicyActivity receives this while it is started and finishes with RESULT_OK.
        bus.post(new PrivacyPolicyAcceptEvent());
      }
    });

    contentView = view.findViewById(R.id.fpp_content);

    progressBar = view.findViewById(R.id.fpp_progress);
    errorView = view.findViewById(R.id.fpp_error);

    Button cancelButton = view.findViewById(R.id.fpp_cancel);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The activity is null once the fragment is detached, in which case the tap does nothing.
        ComponentActivity activity = getActivity();

        if (activity != null) {
          activity.onBackPressed();
        }
      }
    });
  }

  /**
   * Carries no data; its type alone signals acceptance to bus subscribers.
   */
  public static final class PrivacyPolicyAcceptEvent {

  }
}
