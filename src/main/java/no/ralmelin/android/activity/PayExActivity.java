package no.ralmelin.android.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.otto.Subscribe;

import app.main.BaseApplication;
import bus.BusProvider;
import cancel.CancelHandler;
import creditcard.CreditCardFragment;
import no.welvador.android.R;
import payment.PaymentData;

/**
 * The card registration screen (the Buy tab's "add card", request 102): the
 * registration step (CreditCardFragment) for the stored profile. A registered card ends it with
 * result 2 (a card was added); a step that ends without a card, or going back, with RESULT_CANCELED.
 */
public final class PayExActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_activity);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Set first so that every ending but a registered card (back, a cancel event) reports
        // RESULT_CANCELED; only onCardRegistered replaces it with 2.
        setResult(RESULT_CANCELED);
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                    CreditCardFragment.forProfile(BaseApplication.instance.profileStore.settings.profileInfo())).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events reach the screen only between onStart and onStop; onStop undoes exactly this
        // registration.
        BusProvider.bus.register(this);
    }

    @Override
    protected void onStop() {
        BusProvider.bus.unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onCardRegistered(PaymentData card) {
        setResult(2);
        finish();
    }

    @Subscribe
    public void onCancelled(CancelHandler.CancelEvent event) {
        finish();
    }
}
