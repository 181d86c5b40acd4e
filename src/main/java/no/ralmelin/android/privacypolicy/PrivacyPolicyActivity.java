/*
 * Hosts PrivacyPolicyFragment and finishes with RESULT_OK when the fragment's accept event arrives
 * on the Otto bus.
 */
package no.ralmelin.android.privacypolicy;

import dagger.android.AndroidInjection;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import javax.inject.Inject;

import no.welvador.android.R;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public final class PrivacyPolicyActivity extends AppCompatActivity {

  @Inject public Bus eventBus;

  @Override
  public void onCreate(Bundle state) {
    // Injection runs before super.onCreate, so eventBus is set before any restored fragment runs.
    AndroidInjection.inject(this);
    super.onCreate(state);

    setContentView(R.layout.activity_fragment);

    // On recreation the fragment manager restores the fragment, so it is added only on a fresh
    // start to avoid a second copy.
    if (state == null) {
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction transaction = fm.beginTransaction();
      // add the fragment to the container
      transaction.add(R.id.activity_fragment_container, new PrivacyPolicyFragment(), null);
      transaction.commit();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registered only while started; an accept event posted while the activity is stopped is not
    // delivered here.
    eventBus.register(this);
  }

  @Override
  public void onStop() {
    eventBus.unregister(this);
    super.onStop();
  }

  @Subscribe
  public void onPrivacyPolicyAccepted(PrivacyPolicyFragment.PrivacyPolicyAcceptEvent event) {
    setResult(RESULT_OK);
    finish();
  }
}
