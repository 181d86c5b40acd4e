package adapters;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.widget.BaseCursorAdapter;
import model.PaymentMethod;
import model.TicketCategory;
import profile.Checkout;
import provider.ProviderContract;
import za.GeographySnapshot;

/**
 * The rows of the order history (tickets.TicketListFragment), one a stored order: its
 * product group and products (CheckoutTable's list), and the order of a row as it is bought again.
 * Its DeleteHandler clears the history (MultiDialogClickListener kind 3).
 */
public final class TicketCursorAdapter extends BaseCursorAdapter {

    public TicketCursorAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(column("productGroup"));
        ((TextView) view.findViewById(android.R.id.text2)).setText(column("products"));
    }

    /** The stored order on the row: its product group and class, route, period, products and payment method. */
    public Checkout getCheckout(int position) {
        // column and number below read the row at this position.
        cursor.moveToPosition(position);
        List<TicketCategory.Ticket> products = new ArrayList<>();
        // The products are those whose orderId is this row's _id, read in _id order, so they keep
        // the order they were stored in.
        try (Cursor rows = context.getContentResolver().query(
                ProviderContract.tableUri("no.welvador.android.provider", "OrderProductTable"),
                new String[]{"productId", "count", "name"}, "orderId=?", new String[]{column("_id")}, "_id")) {
            while (rows.moveToNext()) {
                products.add(new TicketCategory.Ticket(rows.getString(0), rows.getInt(1), rows.getString(2)));
            }
        }
        // The payment method by its name in the list, as the order screen picks it.
        PaymentMethod method = new PaymentMethod(null, number("paymentMethod"), null);
        // The method's code is the stored paymentMethod number. IFNULL takes the card's name when
        // there is one and otherwise the PTA method's name.
        try (Cursor methods = context.getContentResolver().query(PaymentMethod.Uris.build("no.welvador.android.provider"),
                new String[]{"IFNULL(CreditCardTable.name, PTAPaymentMethodsTable.name)"}, "PTAPaymentMethodsTable.id=?",
                new String[]{String.valueOf(method.code)}, null)) {
            // With no matching row the name stays null rather than failing.
            method.name = methods.moveToFirst() ? methods.getString(0) : null;
        }
        Checkout order = new Checkout(method, null, products, null, number("productClassId"), 0);
        order.productGroupId = number("productGroupId");
        order.label = column("productGroup");
        order.duration = number("validDuration");
        // The route is stored only for an order that had one.
        if (column("fromZone") != null) {
            // SQLite's getInt reads NULL as 0, so a missing stop becomes 0. Only fromZone decides
            // whether a route is built.
            order.settings = new GeographySnapshot(number("fromStop"), number("toStop"),
                    null, null, number("fromZone"), number("toZone"), null, null);
        }
        return order;
    }

    private String column(String name) {
        // A missing column throws IllegalArgumentException instead of giving -1.
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    private int number(String name) {
        // A NULL value reads as 0 here.
        return cursor.getInt(cursor.getColumnIndexOrThrow(name));
    }

    /** Deletes rows in the background; nothing reports back. */
    public static final class DeleteHandler extends AsyncQueryHandler {
        public DeleteHandler(ContentResolver resolver) {
            super(resolver);
        }
    }
}
