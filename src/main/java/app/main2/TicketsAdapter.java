/*
 * Shows one ticket per row of a cursor, deletes a ticket with its product counts, and reports the
 * outcome of a resent receipt e-mail. newView inflates a stock two-line row and bindView fills it
 * from the cursor's current row, so a cursor must first be supplied through setCursor.
 * deleteTicket and ReceiptCallback are static and share only the provider authority and the logger
 * with the adapter.
 */
package app.main2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.widget.BaseCursorAdapter;
import callbacks.ErrorCallback;
import model.ProviderUris;
import model.TicketContract;
import net.jalvovia.ApiClient;
import no.welvador.android.R;
import prefs.DatasetPreferences;
import provider.ProviderContract;

/**
 * The rows of the ticket list (one per ticket: its product group's name, its product counts
 * and its status), the delete of one ticket and the reply to a resent receipt e-mail.
 */
public final class TicketsAdapter extends BaseCursorAdapter {

    /**
     * Also used by ReceiptCallback to log failed sends.
     */
    public static final Logger LOG = LoggerFactory.getLogger(TicketsAdapter.class);

    /**
     * Provider authority behind every URI built here: the group-name lookup in bindView and both
     * deletes in deleteTicket.
     */
    private static final String AUTHORITY = "no.welvador.android.provider";

    public final ApiClient apiClient;

    public TicketsAdapter(Activity context, String customerId, ApiClient apiClient, DatasetPreferences settings) {
        super(context, 0);
        this.apiClient = apiClient;
    }

    /**
     * Replaces the rows shown with those of the given cursor.
     */
    public void setCursor(Cursor cursor) {
        swapCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The stock layout provides text1 and text2, which bindView fills, plus an activated-state
        // background for marking the selected row.
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_activated_2, parent, false);
    }

    /**
     * The productGroup column holds a key that ProviderUris.nameOf resolves to a display name;
     * getColumnIndexOrThrow throws if the query did not select the column.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(ProviderUris.nameOf(context.getContentResolver(),
                AUTHORITY, cursor.getString(cursor.getColumnIndexOrThrow("productGroup"))));
        // Example: description "Zone 1" and status "Active" give "Zone 1 · Active"; a null
        // description gives just "Active".
        String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
        ((TextView) view.findViewById(android.R.id.text2))
                .setText(description == null ? status : description + " · " + status);
    }

    /** Deletes the ticket on the cursor's row, with its product counts. */
    public static void deleteTicket(Context context, Cursor cursor, int position) {
        // Moves the caller's cursor, which stays at this position afterwards.
        cursor.moveToPosition(position);
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        ContentResolver resolver = context.getContentResolver();
        // The ticket's count rows are matched by their ticket column and deleted before the ticket
        // row itself.
        resolver.delete(ProviderContract.getContentUri(AUTHORITY, "TicketCountTable"), "ticket=?",
                new String[]{String.valueOf(id)});
        // The ticket row's URI ends in its id; for example, id 42 is appended as "/42".
        resolver.delete(ContentUris.withAppendedId(TicketContract.contentUri(AUTHORITY), id), null, null);
    }

    /** Ends the progress of a resent receipt e-mail and tells the user how it went. */
    public static final class ReceiptCallback extends ErrorCallback {
        public final Context context;
        public final ProgressDialog progressDialog;
        /**
         * Used only to identify the customer in the failure log.
         */
        public final String userId;

        public ReceiptCallback(Context context, ProgressDialog progressDialog, String userId) {
            this.context = context;
            this.progressDialog = progressDialog;
            this.userId = userId;
        }

        @Override
        public void onResult(Object result) {
            // The dialog is dismissed on both outcomes before the toast is shown.
            progressDialog.dismiss();
            Toast.makeText(context, R.string.dialog_send_receipt_done, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(Throwable error) {
            // The trailing Throwable fills no placeholder, so SLF4J logs it with its stack trace.
            LOG.warn("Receipt not sent for customer {}", userId, error);
            progressDialog.dismiss();
            // A failure stays on screen longer than the short success toast.
            Toast.makeText(context, R.string.dialog_send_receipt_failed, Toast.LENGTH_LONG).show();
        }
    }
}
