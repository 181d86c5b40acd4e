package adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import callbacks.ErrorCallback;
import net.jalvovia.ApiClient;

/**
 * Own piece, a shell: the ticket pager is not in the build; it has only the members that sending
 * a ticket's receipt from it (MultiDialogClickListener kind 2) uses: the stored tickets (cursor),
 * the receipt service and the customer's session.
 */
public final class TicketPagerAdapter {
    public final Context context;
    public Cursor cursor;
    public int ticketIdColumn;
    public final Session session;
    public final ReceiptService receiptService;

    public TicketPagerAdapter(Context context, Session session, ReceiptService receiptService) {
        this.context = context;
        this.session = session;
        this.receiptService = receiptService;
    }

    /** The customer the receipts are for. */
    public static final class Session {
        public final String customerId;

        public Session(String customerId) {
            this.customerId = customerId;
        }
    }

    /** Sends a ticket's receipt by e-mail (through the sales server, for the PTA). */
    public static final class ReceiptService {
        public final ApiClient client;
        public final String ptaId;

        public ReceiptService(ApiClient client, String ptaId) {
            this.client = client;
            this.ptaId = ptaId;
        }

        public void sendReceipt(String customerId, String ticketId, String email, ReceiptCallback callback) {
            client.sendReceiptEmail(ptaId, ticketId, email, callback);
        }
    }

    /** Closes the progress dialog and tells how sending went. */
    public static final class ReceiptCallback extends ErrorCallback {
        public final Context context;
        public final ProgressDialog progress;
        public final String serverName;

        public ReceiptCallback(Context context, ProgressDialog progress, String serverName) {
            this.context = context;
            this.progress = progress;
            this.serverName = serverName;
        }

        @Override
        public void onError(Throwable error) {
            progress.dismiss();
            Toast.makeText(context, String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResult(Object result) {
            progress.dismiss();
        }
    }
}
