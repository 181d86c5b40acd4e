package app.widget;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

/** A CursorAdapter that starts without a cursor and keeps the current one and its context in fields. */
public abstract class BaseCursorAdapter extends CursorAdapter {

    public Cursor cursor;
    public final Context context;

    public BaseCursorAdapter(Context context, int flags) {
        // Starts with no cursor; swapCursor supplies one.
        super(context, null, flags);
        this.context = context;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Kept before the super call. The old cursor is returned, not closed, so the caller closes
        // it.
        cursor = newCursor;
        return super.swapCursor(newCursor);
    }
}
