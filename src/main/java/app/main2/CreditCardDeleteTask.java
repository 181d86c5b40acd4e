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

/**
 * Runs after a card has been deleted on the server: it removes the local row, falls back to the
 * default payment method if that card was active, and then reloads the payment methods.
 */
public final class CreditCardDeleteTask implements Action {

    public final ProgressDialog dialog;
    public final CreditCardPayment card;

    public final CreditCardAdapter outer;

    public CreditCardDeleteTask(CreditCardAdapter outer, ProgressDialog dialog, CreditCardPayment card) {
        this.outer = outer;
        this.dialog = dialog;
        this.card = card;
    }

    @Override
    public void run() {
        dialog.dismiss();

        final ContentResolver resolver = outer.context.getContentResolver();
        BaseApplication.instance.initDependencies();
        resolver.delete(CreditCardTable.contentUri("no.welvador.android.provider"),
                "name=? AND registrationId IS ?",
                new String[] { card.name, card.registrationId });

        final PaymentMethod active = outer.paymentStore.getPaymentMethod();

        // Only the active method is reset (none while none is stored); deleting any other card
        // leaves the selection unchanged.
        if (active != null && active.type == card.type && card.name.equals(active.name)) {
            final PtaInfo state = PtaSyncManager.getInstance().getPta();

            outer.paymentStore.setPaymentMethod(state.getPaymentMethod(state.preferredPaymentMethod));
        }

        // The preference instance is used only to obtain its query handler, whose listener then
        // notifies the adapter.
        final PreferredPaymentMethodPreference dummy = new PreferredPaymentMethodPreference(outer.context);
        dummy.listener = () -> outer;
        final PreferredPaymentMethodPreference.PreferenceQueryHandler handler = new PreferredPaymentMethodPreference.PreferenceQueryHandler(dummy);
        BaseApplication.instance.initDependencies();
        handler.startQuery(0, PaymentMethod.MethodTable.queryUri("no.welvador.android.provider"), PaymentMethod.PROJECTION, null, null, null);

        Toast.makeText(outer.context, outer.context.getString(R.string.settings_credit_cards_deleted), Toast.LENGTH_SHORT).show();
    }
}
