/*
 * Shows each cursor row's product class as one line of text. The period and single classes get
 * their string labels, and any other id shows as its number. The adapter starts with no cursor, so
 * it has no rows until one is given.
 */
package app.main2;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;

import model.IdEnum;
import model.ProductClass;
import no.welvador.android.R;

/** The rows of the product-class picker, one per product class, by its name. */
public final class ProductClassAdapter extends CursorAdapter {

    /** Index of the productClass column; -1 until looked up. */
    public int productClassColumn = -1;

    public ProductClassAdapter(FragmentActivity activity) {
        // A null cursor and flags 0 give no rows, and no automatic requery or content observer.
        super(activity, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The root of simple_list_item_1 is a TextView, so bindView can cast the whole row to one.
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("productClass"));
        ProductClass productClass = IdEnum.Lookup.fromId(ProductClass.class, id);
        ((TextView) view).setText(productClass == ProductClass.STR_PERIOD ? context.getString(R.string.product_class_period)
                : productClass == ProductClass.STR_SINGLE ? context.getString(R.string.product_class_single)
                : String.valueOf(id));
    }
}
