package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * A CursorAdapter that starts without a cursor, keeps the current one and its context in
 * fields and makes its rows with createItemView (drop-down rows with createDropDownView).
 */
public abstract class CursorListAdapter extends CursorAdapter {

    public final Context context;
    public Cursor cursor;

    public CursorListAdapter(Context context, int flags) {
        // Starts with no cursor, so the adapter is empty until swapCursor gives it one.
        super(context, null, flags);
        this.context = context;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Set before the superclass swap so the field always holds the new cursor. The old one is
        // returned, not closed.
        cursor = newCursor;
        return super.swapCursor(newCursor);
    }

    public abstract View createItemView(Context context, Cursor cursor, ViewGroup parent);

    /**
     * By default drop-down rows are built the same way as item rows.
     */
    public View createDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return createItemView(context, cursor, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return createItemView(context, cursor, parent);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return createDropDownView(context, cursor, parent);
    }
}
