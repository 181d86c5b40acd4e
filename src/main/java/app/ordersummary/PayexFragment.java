package app.ordersummary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import app.main.BaseApplication;
import app.model.CreditCardPayment;
import bus.BusProvider;
import cancel.CancelHandler;
import creditcard.CreditCardFragment;
import no.welvador.android.R;
import payment.PaymentData;

/**
 * The card agreement page of a card payment without a saved card: the card is
 * registered there (CreditCardFragment, for the stored profile), then the page closes and tells
 * the callback the registered card, or null for none (CreditCardPaymentState.onResult).
 */
public class PayexFragment extends Fragment {
    public AgreementCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is built in code. Its id is what the child transaction below adds
        // CreditCardFragment into.
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setId(R.id.fragment_container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This runs only on first creation. After a restore the child fragment manager brings
        // CreditCardFragment back itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container,
                    CreditCardFragment.forProfile(BaseApplication.instance.profileStore.settings.profileInfo())).commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Card and cancel events are received only while started.
        BusProvider.bus.register(this);
    }

    @Override
    public void onStop() {
        BusProvider.bus.unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onCardRegistered(PaymentData card) {
        answer(new CreditCardPayment(card.name, card.id));
    }

    @Subscribe
    public void onCancelled(CancelHandler.CancelEvent event) {
        answer(null);
    }

    private void answer(CreditCardPayment payment) {
        // The page is closed before the callback runs, whatever the answer.
        getParentFragmentManager().popBackStack();
        if (callback != null) {
            // The callback is cleared before it is called. A later event, such as a cancel after a
            // registered card, then finds it null and answers nothing, so the result is told at
            // most once.
            AgreementCallback answer = callback;
            callback = null;
            answer.onResult(payment);
        }
    }

    /** Told the card chosen for the payment, or null for none. */
    public interface AgreementCallback {
        void onResult(CreditCardPayment payment);
    }
}
