package data;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.net.Uri;

/** Own piece: the app's asynchronous content-provider queries and updates (an AsyncQueryHandler). */
public class QueryHandler extends AsyncQueryHandler {

    public QueryHandler(ContentResolver resolver) {
        super(resolver);
    }

    /** A query with no cookie. */
    public final void startQuery(int token, Uri uri, String[] projection, String selection, String[] selectionArgs,
            String orderBy) {
        startQuery(token, null, uri, projection, selection, selectionArgs, orderBy);
    }
}
