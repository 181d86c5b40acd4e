/*
 * An Rx function that takes an Observable and returns it wrapped by StreamHelper.wrap, together
 * with a helper built around the stored payment fragment. Mode 0 picks one helper, and every other
 * mode value picks the other.
 */
package purchase;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import no.ralmelin.android.purchase.VippsPaymentFragment;

import ui.StreamHelper;

public final class PurchaseMapper implements Function {

    public final VippsPaymentFragment purchaseFragment;
    public final int mode;

    public PurchaseMapper(
            VippsPaymentFragment purchaseFragment, int mode)
    {
        this.purchaseFragment = purchaseFragment;
        this.mode = mode;
    }

    @Override
    public final Object apply(Object result) {
        VippsPaymentFragment fragment = purchaseFragment;
        // Only 0 is tested, so negative or unknown mode values fall to the default branch.
        switch (mode) {
            case 0:
                return StreamHelper.wrap((Observable) result, new o0.d_2(12, fragment));
            default:
                return StreamHelper.wrap((Observable) result, new b0.c_2(17, fragment));
        }
    }
}
