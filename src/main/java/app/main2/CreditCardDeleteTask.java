/*
 * Runs on the main thread once the server confirms a card deletion. It closes the progress dialog,
 * removes the local card row, replaces the stored payment method if it was the deleted card,
 * starts a reload of the payment methods, then shows a toast. The adapter supplies the context,
 * the payment store and the listener target for the reload.
 */
package app.main2;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.widget.Toast;

import io.reactivex.functions.Action;
import app.main.BaseApplication;
import app.model.CreditCardPayment;
import model.CreditCardTable;
import model.PaymentMethod;
import model.PtaInfo;
import no.ralmelin.android.preference.PreferredPaymentMethodPreference;
import no.welvador.android.R;

public final class CreditCardDeleteTask implements Action {

    public final ProgressDialog dialog;
    public final CreditCardPayment card;

    public final CreditCardAdapter adapter;

    public CreditCardDeleteTask(CreditCardAdapter adapter, ProgressDialog dialog, CreditCardPayment card) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.card = card;
    }

    @Override
    public void run() {
        // The dialog is closed first, so it is already gone if a later step throws.
        dialog.dismiss();

        final ContentResolver resolver = adapter.context.getContentResolver();
        BaseApplication.instance.initDependencies();
        // This runs synchronously on the main thread, unlike the background delete in
        // CreditCardAdapter.deleteCard.
        resolver.delete(CreditCardTable.contentUri("no.welvador.android.provider"),
                "name=? AND registrationId IS ?",
                new String[] { card.name, card.registrationId });

        final PaymentMethod active = adapter.paymentStore.getPaymentMethod();

        // Only the active method is reset (none while none is stored); deleting any other card
        // leaves the selection unchanged.
        if (active != null && active.type == card.type && card.name.equals(active.name)) {
            final PtaInfo pta = PtaSyncManager.getInstance().getPta();

            // The replacement is the PTA's preferred method. getPta() must return a value here, or
            // this line throws.
            adapter.paymentStore.setPaymentMethod(pta.getPaymentMethod(pta.preferredPaymentMethod));
        }

        // A preference is built only to carry a listener that returns the adapter into the query
        // handler. The query then reads every payment-method row, since its selection is null.
        final PreferredPaymentMethodPreference dummy = new PreferredPaymentMethodPreference(adapter.context);
        dummy.listener = () -> adapter;
        final PreferredPaymentMethodPreference.PreferenceQueryHandler handler = new PreferredPaymentMethodPreference.PreferenceQueryHandler(dummy);
        BaseApplication.instance.initDependencies();
        handler.startQuery(0, PaymentMethod.MethodTable.queryUri("no.welvador.android.provider"), PaymentMethod.PROJECTION, null, null, null);

        Toast.makeText(adapter.context, adapter.context.getString(R.string.settings_credit_cards_deleted), Toast.LENGTH_SHORT).show();
    }
}
