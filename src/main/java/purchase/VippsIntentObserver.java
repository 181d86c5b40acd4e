/*
 * Launches the external payment app from the intent data returned for the payment fragment, using
 * request code 2 for the result. Failures are reported through the fragment's payment-failed
 * dialog.
 */
package purchase;

import android.content.Intent;

import no.ralmelin.android.purchase.VippsPaymentFragment;

import util.Preconditions;

import vipps.VippsIntent;

import io.reactivex.observers.DisposableSingleObserver;

public final class VippsIntentObserver extends DisposableSingleObserver<Object> {

    public final VippsPaymentFragment purchaseFragment;

    public VippsIntentObserver(VippsPaymentFragment purchaseFragment) {
        this.purchaseFragment = purchaseFragment;
    }

    @Override
    public final void onSuccess(Object value) {
        VippsIntent response = (VippsIntent) value;
        VippsPaymentFragment fragment = this.purchaseFragment;

        // Prepare
        Intent vippsIntent = new Intent(Intent.ACTION_VIEW)
                .setPackage("no.dnb.vipps")
                .setData(response.uri);

        // Fire and sign off
        try {
            fragment.startActivityForResult(vippsIntent, 2);
            // The flag is set only after a successful start, so a failed launch leaves it
            // unchanged.
            fragment.waitingForVipps = true;
        } catch (Exception failure) {
            // Display payment failed dialog
            VippsPaymentFragment.showPaymentFailed(fragment, failure);
        }
    }

    @Override
    public final void onError(Throwable failure) {
        VippsPaymentFragment fragment = this.purchaseFragment;

        // An IllegalArgumentException is logged and closes the screen without a dialog; any other
        // error shows the payment-failed dialog.
        if (failure instanceof IllegalArgumentException) {
            Preconditions.logError(failure);
            fragment.closeFragment();
        } else {
            VippsPaymentFragment.showPaymentFailed(fragment, failure);
        }
    }

}
