/*
 * Turns the end of a purchase-completion Completable into a PurchaseEvent on the payment
 * fragment's bus. Success carries the order id, while a failure is logged and posted with a null
 * id, so subscribers tell the two cases apart by null.
 */
package purchase;

import no.ralmelin.android.purchase.VippsPaymentFragment;

import util.Preconditions;

import io.reactivex.observers.DisposableCompletableObserver;

public final class PurchaseDoneObserver extends DisposableCompletableObserver {

    public final VippsPaymentFragment purchaseFragment;
    public final String orderId;

    public PurchaseDoneObserver(VippsPaymentFragment purchaseFragment, String orderId) {
        this.purchaseFragment = purchaseFragment;
        this.orderId = orderId;
    }

    @Override
    public final void onComplete() {
        purchaseFragment.bus.post(new VippsPaymentFragment.PurchaseEvent(orderId));
    }

    @Override
    public final void onError(Throwable failure) {
        Preconditions.logError(failure);
        purchaseFragment.bus.post(new VippsPaymentFragment.PurchaseEvent(null));
    }

}
