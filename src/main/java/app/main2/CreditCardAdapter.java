/*
 * Shows stored credit cards from a cursor as icon-and-label rows and turns a row back into a
 * CreditCardPayment. The name and registrationId column indexes are looked up lazily by whichever
 * of bindView or getItem runs first, then reused. deleteRegisteredCard starts the server deletion
 * behind a progress dialog and hands the outcome to CreditCardDeleteTask or
 * DeleteCardErrorHandler, both of which read this adapter's context and stores. The static helpers
 * delete rows through the content provider directly. PaymentMethodDialog writes the chosen payment
 * method name to preferences and announces a payment-method change when the dialog goes away.
 */
package app.main2;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import android.content.AsyncQueryHandler;

import androidx.annotation.Nullable;

import prefs.DatasetPreferences;
import app.dialogs.DialogFactory;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.main.BaseApplication;
import app.model.CreditCardPayment;
import model.CreditCardTable;
import model.PaymentMethod;
import app.sync.PaymentRepository;
import app.sync.ProfileStore;
import app.views.IconLabelView;
import app.widget.BaseCursorAdapter;

import no.welvador.android.R;

public final class CreditCardAdapter extends BaseCursorAdapter {
    /**
     * -1 means not looked up yet. Once set, both indexes are kept and reused for every later
     * cursor.
     */
    public int nameIndex;
    public int registrationIndex;

    public static final Logger LOG = LoggerFactory.getLogger(CreditCardAdapter.class);

    public final DatasetPreferences paymentStore;
    public final PaymentRepository paymentRepository;
    public final ProfileStore profileStore;
    public final CompositeDisposable disposables;

    public CreditCardAdapter(final Context context, DatasetPreferences paymentStore, PaymentRepository paymentRepository, ProfileStore profileStore, CompositeDisposable disposables) {
        super(context, 0);

        this.nameIndex = -1;
        this.registrationIndex = -1;

        this.paymentStore = paymentStore;
        this.paymentRepository = paymentRepository;
        this.profileStore = profileStore;
        this.disposables = disposables;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new IconLabelView(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Only nameIndex is tested because both indexes are always filled together.
        if (this.nameIndex == -1) {
            this.nameIndex = cursor.getColumnIndex("name");
            this.registrationIndex = cursor.getColumnIndex("registrationId");
        }

        final IconLabelView itemView = (IconLabelView) view;

        itemView.setIconResource(R.drawable.ic_payment_credit_card);
        // Only the name is shown; registrationId is read only by getItem.
        itemView.setLabelText(cursor.getString(this.nameIndex));
    }

    @Override
    @Nullable
    public CreditCardPayment getItem(int position) {
        // There is no cursor before one is set. In that case, and for a position the cursor cannot
        // move to, the result is null.
        Cursor cursor = this.cursor;

        if (cursor != null && cursor.moveToPosition(position)) {
            if (this.nameIndex == -1) {
                this.nameIndex = cursor.getColumnIndex("name");
                this.registrationIndex = cursor.getColumnIndex("registrationId");
            }

            // moveToPosition leaves the cursor at this row. Each call builds a new value from the
            // two columns.
            return new CreditCardPayment(cursor.getString(this.nameIndex), cursor.getString(this.registrationIndex));
        } else {
            return null;
        }
    }

    /**
     * Deletes a card at the sales server, then here (CreditCardDeleteTask: the row, the preferred
     * method, the methods read again); a failure shows its dialog (DeleteCardErrorHandler).
     */
    public void deleteRegisteredCard(CreditCardPayment card) {
        // The dialog is shown before subscribing and is passed to both outcomes, because each of
        // them dismisses it.
        ProgressDialog dialog = ProgressDialog.show(context, null, context.getString(R.string.status_deleting_cc));
        // The subscription goes into the shared disposables so their owner can cancel it. The
        // request runs on an io thread, and both callbacks come back on the main thread, where the
        // dialogs and toasts they show must be created.
        disposables.add(paymentRepository.deleteCard(card).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CreditCardDeleteTask(this, dialog, card), new DeleteCardErrorHandler(0, this, dialog)));
    }

    public static void deleteCard(Context context, CreditCardPayment card) {
        // AsyncQueryHandler is abstract, hence the empty body. With token 0, a null cookie and no
        // overridden callback, the delete runs on the handler's worker thread and its result is
        // ignored.
        final AsyncQueryHandler handler = new AsyncQueryHandler(context.getContentResolver()) {};
        BaseApplication.instance.initDependencies();
        // In SQLite, IS compares like = but also treats two NULLs as equal. The same selection is
        // used by CreditCardDeleteTask.
        handler.startDelete(0, null, CreditCardTable.contentUri("no.welvador.android.provider"),
                "name=? AND registrationId IS ?",
                new String[] { card.name, card.registrationId });
    }

    /** Deletes every stored card, as clearing an account does. */
    public static void deleteAllCards() {
        // A null selection matches every row. The delete runs synchronously on the calling thread.
        BaseApplication.instance.getContentResolver().delete(CreditCardTable.contentUri("no.welvador.android.provider"),
                null, null);
    }

    /**
     * Listens to a payment-method choice list. A click stores the chosen name and closes the
     * dialog, a cancel stores entry 0 of the list, and a dismissal notifies observers of the
     * payment-method change URI.
     */
    public static final class PaymentMethodDialog extends DialogFactory.ChoiceListener implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

        public final DatasetPreferences datasetPreferences;
        public final CharSequence[] paymentNameList;

        public PaymentMethodDialog(Context context, DatasetPreferences datasetPreferences, CharSequence[] paymentNameList) {
            super(context);

            this.datasetPreferences = datasetPreferences;
            this.paymentNameList = paymentNameList;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Entry 0 is the fallback, so the list must be non-empty and hold Strings, or the cast
            // fails.
            final String prevName = (String) paymentNameList[0];
            final DatasetPreferences paymentStore = this.datasetPreferences;

            paymentStore.preferences.edit().putString(paymentStore.context.getString(R.string.pref_payment_method), prevName).apply();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final String name = (String) this.paymentNameList[which];
            final DatasetPreferences store = this.datasetPreferences;

            store.preferences.edit().putString(store.context.getString(R.string.pref_payment_method), name).apply();

            // When this object is also the dialog's dismiss listener, dismissing here leads on to
            // onDismiss and its change notification.
            dialog.dismiss();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            final Context context = contextRef.get();

            // If the context is no longer available, no change notification is sent.
            if (context != null) {
                final ContentResolver contentResolver = context.getContentResolver();
                BaseApplication.instance.initDependencies();
                contentResolver.notifyChange(PaymentMethod.MethodTable.changeUri("no.welvador.android.provider"), null);
            }
        }
    }
}
