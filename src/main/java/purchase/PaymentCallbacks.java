/*
 * Relays the payment web page's outcome to the payment fragment held by the parent observer. A
 * completed payment posts its invoice id, and closing the page finishes the fragment through its
 * bus.
 */
package purchase;

import ui.BaseFragment;

import webpay.PaymentWebFragment;

public final class PaymentCallbacks implements PaymentWebFragment.Callbacks {

    public final PaymentRegistrationObserver parent;

    public PaymentCallbacks(PaymentRegistrationObserver parent) {
        this.parent = parent;
    }

    @Override
    public final void onPaymentCompleted(String invoiceId) {
        parent.purchaseFragment.postInvoiceEvent(invoiceId);
    }

    @Override
    public final void onClose() {
        BaseFragment fragment = parent.purchaseFragment;
        fragment.finish(fragment.bus);
    }

}
