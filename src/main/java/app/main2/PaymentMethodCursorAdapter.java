/*
 * Binds a cursor of payment methods, each joined with its registered credit cards, to spinner rows
 * that show a name and an icon, and turns a chosen row back into a PaymentMethod. swapCursor
 * refreshes the cached column indices that bindView, getPaymentMethod and findSelectedPosition
 * read, so a cursor must be swapped in before those run. The dropdown's parent list is styled once
 * per opening: createDropDownView sets the decorated flag and onRowClick clears it.
 * findSelectedPosition matches the method stored in preferences against the rows and prefers a
 * card with the same name.
 */
package app.main2;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import adapters.CursorListAdapter;
import tb.FontUtils;
import app.model.CreditCardPayment;
import model.PaymentMethod;
import no.welvador.android.R;
import payment.PaymentType;
import prefs.DatasetPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PaymentMethodCursorAdapter extends CursorListAdapter implements ClickableSpinnerAdapter {

    public static final Logger log = LoggerFactory.getLogger(PaymentMethodCursorAdapter.class);


    /** The left outer join will yield rows with NULL-children for PaymentTypes without children */
    public static final String query =
            "PTAPaymentMethodsTable" +
                    " LEFT OUTER JOIN CreditCardTable ON PTAPaymentMethodsTable.id=" + PaymentType.CREDIT_CARD_MOBILE.id +
                    " LEFT OUTER JOIN PTAProductTable ON PTAPaymentMethodsTable.id=PTAProductTable.paymentMethod" +
                    " LEFT OUTER JOIN PTAProductGroupTable ON PTAProductTable.productGroup=PTAProductGroupTable._id";

    /**
     * A credit-card method with two cards yields two rows named after the cards with a non-NULL
     * idChild; with no cards it yields one row named after the method, with idChild NULL, which
     * bindView shows as the add-card entry.
     */
    public static final String[] projection = new String[] {
            "PTAPaymentMethodsTable._id",
            "PTAPaymentMethodsTable.id",
            "PTAPaymentMethodsTable.description",
            "CreditCardTable.registrationId",
            "CASE WHEN CreditCardTable._id IS NOT NULL THEN CreditCardTable._id ELSE NULL END AS idChild",
            "CASE WHEN CreditCardTable.name IS NOT NULL THEN CreditCardTable.name ELSE PTAPaymentMethodsTable.name END AS name"
    };


    public final DatasetPreferences datasetPreferences;

    /**
     * Column indices into the current cursor, set by updateIndices; they keep their old values
     * when a null cursor is swapped in.
     */
    public int descriptionColumn;
    public int idColumn;
    public int idChildColumn;
    public int nameColumn;
    public int registrationIdColumn;
    /**
     * True once the dropdown parent has been styled; onRowClick resets it so the next opening
     * styles again.
     */
    public boolean decorated = false;
    /**
     * Static, so one value is shared by every instance; zero means it has not yet been read from
     * resources.
     */
    public static int padding;

    public PaymentMethodCursorAdapter(Context context, DatasetPreferences datasetPreferences) {
        super(context, 0);
        this.datasetPreferences = datasetPreferences;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        final Cursor result = super.swapCursor(cursor);
        // Runs after the super call so that it reads the newly installed cursor.
        updateIndices();
        return result;
    }

    private void updateIndices() {
        Cursor c = this.cursor;
        if (c != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so a
            // cursor not built from the projection fails here.
            nameColumn = c.getColumnIndexOrThrow("name");
            registrationIdColumn = c.getColumnIndexOrThrow("registrationId");
            descriptionColumn = c.getColumnIndexOrThrow("description");
            idColumn = c.getColumnIndexOrThrow("id");
            idChildColumn = c.getColumnIndexOrThrow("idChild");
        }
    }

    @Override
    public View createDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        if (!decorated) {
            parent.setBackgroundResource(R.drawable.spinner_list_background);
            // A parent that is not a ListView keeps its new background but gets no divider; it is
            // still marked decorated.
            try {
                ((ListView) parent).setDivider(ContextCompat.getDrawable(context, R.drawable.spinner_list_divider));
                ((ListView) parent).setFooterDividersEnabled(false);
                parent.setClipToPadding(true);
            } catch (ClassCastException ignored) {
            }
            decorated = true;
        }
        View view = createItemView(context, cursor, parent);
        // padding is non-zero here because createItemView has just resolved it.
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    @Override
    public View createItemView(Context context, Cursor cursor, ViewGroup parent) {
        // Read lazily from the first context that builds a row.
        if (padding == 0) {
            padding = context.getResources().getDimensionPixelOffset(R.dimen.padding_medium);
        }
        AppCompatTextView textView = new AppCompatTextView(context, null);
        FontUtils.setFont(textView, R.font.roboto_light);
        // getDimension already returns pixels, so the size is set in PX to avoid scaling it a
        // second time.
        textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.text_size_subhead)
        );
        textView.setCompoundDrawablePadding(padding);
        textView.setGravity(Gravity.CENTER_VERTICAL);

        return textView;
    }

    /**
     * Update the view with data from the bound cursor.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String text = cursor.getString(nameColumn);
        TextView textView = (TextView) view;
        int id = cursor.getInt(idColumn);
        boolean hasChild = !cursor.isNull(idChildColumn);

        switch (PaymentType.fromId(id)) {
            case CREDIT_CARD_MOBILE:
                // A credit-card row without a card is the add-card entry; for example a name
                // "Credit card" gets the localized add prefix and a space in front of it.
                if (!hasChild) {
                    text = this.context.getText(R.string.settings_credit_cards_add_prefix) + " " + text;
                }
                break;
            default:
                break;
        }

        textView.setText(text);

        int res;
        switch (PaymentType.fromId(id)) {
            case CREDIT_CARD_MOBILE:
                res = hasChild ? R.drawable.ic_payment_credit_card : R.drawable.ic_payment_credit_card_new;
                break;
            case PREMIUM_SMS:
                res = R.drawable.ic_payment_sms;
                break;
            case MOBILE_ACCOUNT:
            case INVOICE:
                res = R.drawable.ic_profile;
                break;
            case VIPPS:
                res = R.drawable.ic_payment_vipps;
                break;
            case KLARNA_MOBILE:
            case KLARNA_CHECKOUT:
                res = R.drawable.ic_payment_klarna;
                break;
            default:
                // Zero clears the left drawable for types with no icon.
                res = 0;
                break;
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        // Each row's description carries its position, for example "_paymentMethod_2".
        textView.setContentDescription("_paymentMethod_" + cursor.getPosition());
    }

    public PaymentMethod getPaymentMethod(int selected) {
        Cursor cursor = (Cursor) getItem(selected);
        if (cursor == null) {
            return null;
        }

        // Only a credit-card row with a registered card becomes a CreditCardPayment carrying its
        // registration id; the add-card row falls through to a plain PaymentMethod.
        if (cursor.getInt(idColumn) == PaymentType.CREDIT_CARD_MOBILE.id && !cursor.isNull(idChildColumn)) {
            return new CreditCardPayment(cursor.getString(nameColumn), cursor.getString(registrationIdColumn));
        } else {
            return new PaymentMethod(cursor.getString(nameColumn), cursor.getInt(idColumn), cursor.getString(descriptionColumn));
        }
    }

    /** The position of the row with the given id (as onItemSelected reports it), or -1. */
    public int findIdPosition(long id) {
        // Linear scan that compares each row's item id; -1 when nothing matches.
        for (int position = 0; position < getCount(); position++) {
            if (getItemId(position) == id) {
                return position;
            }
        }
        return -1;
    }

    /**
     * Returns 0 when nothing is stored or no row matches. The scan moves the adapter's own cursor
     * and leaves it past the last row.
     */
    public int findSelectedPosition() {
        PaymentMethod paymentMethod = datasetPreferences.getPaymentMethod();

        if (paymentMethod == null) {
            return 0;
        }

        int selected = 0;
        Cursor cursor = this.cursor;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // With the stored card named "Card B" and cards "Card A" at 1 and "Card B" at 2,
                // this returns 2; if only "Card A" exists, it returns 1, the last card of that
                // type.
                if (cursor.getInt(idColumn) == paymentMethod.code) {
                    // we must check name only when the payment type has children
                    if (!cursor.isNull(idChildColumn)) {
                        // test name which will be that of the registered card
                        String name = cursor.getString(nameColumn);
                        if (paymentMethod.name.equals(name)) {
                            return cursor.getPosition();
                        }
                        // same payment type with another card: fall back to it
                        selected = cursor.getPosition();
                    } else {
                        // A method without cards matches on its type code alone.
                        return cursor.getPosition();
                    }
                }
            } while (cursor.moveToNext());
        }
        return selected;
    }

    @Override
    public void onRowClick() {
        decorated = false;
    }
}
