package data;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/**
 * The app's asynchronous content-provider queries and updates (an AsyncQueryHandler).
 * Update and delete callbacks need only the token and the cookie (not the row count), and updates
 * may name orders by id.
 */
public class QueryHandler extends AsyncQueryHandler {

    public QueryHandler(ContentResolver resolver) {
        super(resolver);
    }

    /** A query with no cookie. */
    public final void startQuery(int token, Uri uri, String[] projection, String selection, String[] selectionArgs,
            String orderBy) {
        // No cookie is passed, so only the token tells replies apart.
        startQuery(token, null, uri, projection, selection, selectionArgs, orderBy);
    }

    /** An insert with token 0. */
    public final void startInsert(Object cookie, Uri uri, ContentValues values) {
        startInsert(0, cookie, uri, values);
    }

    /** Updates the rows of the given orders (selection "orderId=?"). */
    public final void startUpdate(int token, Object cookie, Uri uri, ContentValues values, String[] orderIds) {
        // The selection has one placeholder, so orderIds must hold exactly one id.
        startUpdate(token, cookie, uri, values, "orderId=?", orderIds);
    }

    @Override
    protected final void onUpdateComplete(int token, Object cookie, int result) {
        // Final, so subclasses override the two-argument form; the row count is dropped.
        onUpdateComplete(token, cookie);
    }

    @Override
    protected final void onDeleteComplete(int token, Object cookie, int result) {
        onDeleteComplete(token, cookie);
    }

    public void onUpdateComplete(int token, Object cookie) {
    }

    public void onDeleteComplete(int token, Object cookie) {
    }
}
