/*
 * An Action that captures a payment approved in the external payment app. run builds the capture
 * body from the description and the transaction and order ids, then sends it with the amount,
 * token and reference through the fragment's repository on the IO scheduler. The result is handled
 * on the main thread. A completed capture posts the transaction id as the invoice, a failure shows
 * the payment-failed dialog, and the observer is kept in the fragment's disposables.
 */
package purchase;

import no.ralmelin.android.purchase.VippsPaymentFragment;

import no.ralmelin.android.purchase.payment.VippsHelper;

import vipps.VippsRequest;

import app.sync.PaymentRepository;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.observers.DisposableCompletableObserver;

public final class VippsPurchaseTask implements Action {

    public final VippsPaymentFragment purchaseFragment;
    public final Integer amount;
    public final String token;
    public final String reference;
    public final String description;
    public final VippsHelper.VippsResponse vippsInfo;

    public VippsPurchaseTask(
            VippsPaymentFragment purchaseFragment, Integer amount, String token, String reference,
            String description, VippsHelper.VippsResponse vippsInfo)
    {
        this.purchaseFragment = purchaseFragment;
        this.amount = amount;
        this.token = token;
        this.reference = reference;
        this.description = description;
        this.vippsInfo = vippsInfo;
    }

    @Override
    public final void run() {
        VippsRequest data = new VippsRequest(
                description,
                vippsInfo.transactionId,
                vippsInfo.orderId);

        VippsPaymentFragment fragment = this.purchaseFragment;
        PaymentRepository repository = fragment.repository;

        // Each run issues a new capture call with the values fixed at construction.
        Completable request = repository.api.captureVipps(repository.ptaShortName, amount, token, reference, data)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        DisposableCompletableObserver observer = new DisposableCompletableObserver() {
            @Override
            public final void onComplete() {
                // The capture is a Completable with no body, so the transaction id held since
                // construction serves as the invoice id.
                String invoiceId = vippsInfo.transactionId;
                fragment.postInvoiceEvent(invoiceId);
            }
            @Override
            public final void onError(Throwable failure) {
                // Display payment failed dialog
                VippsPaymentFragment.showPaymentFailed(fragment, failure);
            }
        };
        request.subscribe(observer);
        fragment.disposables.add(observer);
    }
}
