package no.ralmelin.android.privacypolicy;

import a0.Preconditions;

import android.os.Bundle;

import androidx.activity.e_2;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.a_2;

import no.welvador.android.R;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public final class PrivacyPolicyActivity extends AppCompatActivity {

  public Bus eventBus;

  @Override
  public void onCreate(Bundle state) {
    Preconditions.inject(this);
    super.onCreate(state);

    setContentView(R.layout.activity_fragment);

    // The fragment is added only on first creation; after recreation the fragment manager restores
    // it.
    if (state == null) {
      FragmentManager fm = getSupportFragmentManager();
      a_2 transaction = e_2.b(fm, fm);
      // add the fragment to the container
      transaction.d(R.id.activity_fragment_container, new PrivacyPolicyFragment(), null, 1);
      transaction.i();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // The bus is registered only while started, so an accept event posted while stopped is not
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
    // Acceptance returns RESULT_OK to the caller; leaving by any other route leaves the default
    // result.
    setResult(RESULT_OK);
    finish();
  }
}
