package app.ordersummary;

import androidx.fragment.app.Fragment;

import app.model.CreditCardPayment;

/**
 * Own piece, a shell: the card agreement page (registering a card for mobile card payments) is
 * not in the build. Shown, it answers at once that no card was chosen, which ends the card
 * payment as failed (CreditCardPaymentState.onResult).
 */
public class PayexFragment extends Fragment {
    public AgreementCallback callback;

    @Override
    public void onStart() {
        super.onStart();
        if (callback != null) {
            AgreementCallback answer = callback;
            callback = null;
            answer.onResult(null);
        }
    }

    /** Told the card chosen for the payment, or null for none. */
    public interface AgreementCallback {
        void onResult(CreditCardPayment payment);
    }
}
