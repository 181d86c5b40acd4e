package paymentflow;

import android.view.View;

import io.reactivex.functions.Consumer;
import no.ralmelin.android.purchase.VippsPaymentFragment;

/**
 * On a failed card payment step (kind 0: confirming the payment, 1: capturing it), takes
 * the fragment's progress indicator down; the step's observer then reports the failure.
 */
public final class PurchaseErrorHandler implements Consumer<Throwable> {

    public final VippsPaymentFragment fragment;
    public final int kind;

    public PurchaseErrorHandler(VippsPaymentFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        // The error may arrive off the main thread, so the view is changed through runOnUiThread.
        // requireActivity throws if the fragment is detached.
        fragment.requireActivity().runOnUiThread(() -> fragment.progressBar.setVisibility(View.INVISIBLE));
    }
}
