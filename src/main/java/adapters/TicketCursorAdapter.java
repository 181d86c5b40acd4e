package adapters;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

/**
 * Own piece, a shell: the stored-orders list adapter is not in the build; it has only the delete
 * handler that clearing the order history (MultiDialogClickListener kind 3) uses.
 */
public final class TicketCursorAdapter {
    private TicketCursorAdapter() {
    }

    /** Deletes rows in the background; nothing reports back. */
    public static final class DeleteHandler extends AsyncQueryHandler {
        public DeleteHandler(ContentResolver resolver) {
            super(resolver);
        }
    }
}
