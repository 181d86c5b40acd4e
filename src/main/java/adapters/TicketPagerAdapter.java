package adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import callbacks.ErrorCallback;
import model.ProductMedium;
import net.jalvovia.ApiClient;
import purchase.QrCodeFragment;

/**
 * The ticket pager's pages, one per stored ticket of the cursor (its QR code, through
 * QrCodeFragment), and what sending a ticket's receipt from it (MultiDialogClickListener kind 2)
 * uses: the receipt service and the customer's session.
 */
public final class TicketPagerAdapter extends FragmentStatePagerAdapter {
    public final Context context;
    public Cursor cursor;
    /** The cursor's orderId column: a receipt is sent for the ticket's order. */
    public int ticketIdColumn;
    public final Session session;
    public final ReceiptService receiptService;

    public TicketPagerAdapter(FragmentManager fragmentManager, Context context, Session session, ReceiptService receiptService) {
        // Only the page on screen reaches RESUMED; the pages next to it stop at STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.session = session;
        this.receiptService = receiptService;
    }

    /** Pages through the tickets of a cursor over TravelDocumentTable (orderId, travelDocumentId). */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        // The column is looked up once per cursor, and it throws if orderId is missing.
        ticketIdColumn = cursor.getColumnIndexOrThrow("orderId");
        // This must come after the fields are set, so that getCount and getItem see the new
        // cursor.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no cursor yet there are no pages, which is not an error.
        return cursor == null ? 0 : cursor.getCount();
    }

    /** The QR code of the ticket at the position. */
    @Override
    public Fragment getItem(int position) {
        // The travel document id is copied into the page's arguments, so the page keeps it after
        // the cursor moves on.
        cursor.moveToPosition(position);
        Bundle args = new Bundle();
        // Every page shows its ticket as a QR code.
        args.putSerializable(QrCodeFragment.productMediumArg.key, ProductMedium.QR);
        args.putSerializable(QrCodeFragment.travelDocumentIdArg.key,
                cursor.getString(cursor.getColumnIndexOrThrow("travelDocumentId")));
        QrCodeFragment page = new QrCodeFragment();
        page.setArguments(args);
        return page;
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
            // The server is addressed with the PTA id given at construction.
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
            // The dialog is closed on both outcomes, before any message is shown.
            progress.dismiss();
            // String.valueOf turns a null message into the text "null" instead of throwing.
            Toast.makeText(context, String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResult(Object result) {
            // Success only closes the dialog; the result is ignored and no message is shown.
            progress.dismiss();
        }
    }
}
