package loading;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import org.joda.time.DateTime;

import data.TaskHandler;
import model.CheckoutTable;
import profile.Checkout;

/**
 * Own piece: the stored orders (CheckoutTable) as the payment flow sees them: a bought order's
 * purchase time (orderDate) is recorded on its product group's row.
 */
public final class CartStore {
    public final ContentResolver database;
    public final TaskHandler handler;

    public CartStore(Context context, TaskHandler handler) {
        this.database = context.getContentResolver();
        this.handler = handler;
    }

    public static void updatePurchaseTime(ContentResolver database, Checkout order, DateTime time) {
        ContentValues values = new ContentValues();
        values.put("orderDate", time.toString());
        database.update(CheckoutTable.contentUri("no.welvador.android.provider"), values, "productGroupId=?",
                new String[]{String.valueOf(order.productGroupId)});
    }
}
