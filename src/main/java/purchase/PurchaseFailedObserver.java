/*
 * Posts a PurchaseEvent on the payment fragment's bus when its Completable ends: the stored order
 * id on completion, or null after logging the failure. A null id is what marks an error for
 * subscribers; the behaviour matches PurchaseDoneObserver's.
 */
package purchase;

import no.ralmelin.android.purchase.VippsPaymentFragment;

import util.Preconditions;

import io.reactivex.observers.DisposableCompletableObserver;

public final class PurchaseFailedObserver extends DisposableCompletableObserver {

    public final VippsPaymentFragment purchaseFragment;
    public final String orderId;

    public PurchaseFailedObserver(VippsPaymentFragment purchaseFragment, String orderId) {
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
