package app.sync;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import account.ProfileInfo;
import api.TicketingApi;
import app.main2.PtaSyncManager;
import callbacks.Callback;
import data.DatabaseMonitor;
import hb.StoredTicket;
import io.reactivex.Single;
import io.reactivex.functions.Action;
import model.OrderResponse;
import model.PaymentMethod;
import model.QrTicketResponse;
import model.Ticket;
import model.TicketCategory;
import model.TicketContract;
import model.TicketSettings;
import net.jalvovia.ApiClient;
import org.joda.time.DateTime;
import no.ralmelin.android.utils.TrustedTime;
import payment.PaymentType;
import prefs.DatasetPreferences;
import provider.ProviderContract;

/**
 * Own piece: the ticket jobs of the download queue (DownloadIntentService). updateTask downloads
 * each of the customer's tickets on the sales server (GET tickets) that is not stored on this
 * device, unless rejected or expired: its QR ticket and receipt, with the legacy client and its
 * retries while the payment is not through (ApiClient.loadTicketImage, 402 retried after 2, 2, 10,
 * 15 and 20 s), then stores it in TravelDocumentTable. checkTransfer counts the valid tickets not
 * stored here (pendingTickets, transferCount); transfer downloads those.
 */
public final class TicketSync {
    public static final Logger logger = LoggerFactory.getLogger(TicketSync.class);

    /** Width and height of the QR image asked for, in pixels. */
    public static final int QR_SIZE = 400;
    /** The features asked for with a shown QR code: none, as with the downloaded ticket's. */
    public static final String QR_OPTIONS = null;

    public final Context context;
    public final DatasetPreferences settings;
    public final ApiClient apiClient;
    public final TicketingApi api;
    public final PtaSyncManager ptaSyncManager;
    public final String authority;

    public final List<OrderResponse> pendingTickets = new ArrayList<>();
    public int transferCount;

    public final Action updateTask = () -> download(missingTickets(false));

    public TicketSync(Context context, DatasetPreferences settings, ApiClient apiClient, TicketingApi api,
            PtaSyncManager ptaSyncManager, String authority) {
        this.context = context;
        this.settings = settings;
        this.apiClient = apiClient;
        this.api = api;
        this.ptaSyncManager = ptaSyncManager;
        this.authority = authority;
    }

    /** A stored ticket's QR code (PNG, size pixels square) with its inspection animation, from the sales server. */
    public Single<QrTicketResponse> getQrCode(String travelDocumentId, int size, Boolean transfer) {
        return api.getQrSingleTicket(travelDocumentId, transfer, Boolean.TRUE, "png", size, size, "Low", QR_OPTIONS);
    }

    public void checkTransfer() {
        List<OrderResponse> tickets = missingTickets(true);
        pendingTickets.clear();
        pendingTickets.addAll(tickets);
        transferCount = tickets.size();
    }

    public void transfer() throws Exception {
        download(new ArrayList<>(pendingTickets));
    }

    /** The customer's tickets not stored here: only the valid ones, or all but rejected and expired ones. */
    public List<OrderResponse> missingTickets(boolean validOnly) {
        List<OrderResponse> missing = new ArrayList<>();
        ProfileInfo profile = settings.profileInfo();
        if (profile == null) {
            return missing;
        }
        for (OrderResponse order : api.fetchTickets(profile.account, profile.key).blockingGet()) {
            boolean valid = "ACTIVE".equals(order.status) || "DELAYED_ACTIVATION".equals(order.status);
            boolean over = "REJECTED".equals(order.status) || "EXPIRED".equals(order.status);
            if ((validOnly ? valid : !over) && !isStored(order.orderId)) {
                missing.add(order);
            }
        }
        return missing;
    }

    public boolean isStored(String orderId) {
        try (Cursor cursor = context.getContentResolver().query(TicketContract.contentUri(authority),
                new String[]{"_id"}, "orderId=?", new String[]{orderId}, null)) {
            return cursor != null && cursor.getCount() > 0;
        }
    }

    /** Downloads and stores each ticket in turn, waiting for its retries; the last failure is thrown at the end. */
    public void download(List<OrderResponse> orders) throws Exception {
        if (!orders.isEmpty() && ptaSyncManager.getPta() == null) {
            ptaSyncManager.sync();
        }
        Exception failure = null;
        for (OrderResponse order : orders) {
            Ticket.Builder builder = new Ticket.Builder();
            builder.imageUrl = order.imageUrl;
            builder.pta = ptaSyncManager.getPta();
            builder.paymentMethod = new PaymentMethod();
            builder.paymentMethod.code = order.paymentMethod;
            builder.paymentMethod.type = PaymentType.valueOf(order.paymentType);
            builder.medium = new TicketSettings(order.productMedium, null, null, null);
            try {
                store(order, Single.<Ticket>create(emitter -> apiClient.loadTicketImage(builder, QR_SIZE,
                        new Callback<Ticket, String>() {
                            @Override
                            public void onError(Throwable error) {
                                emitter.tryOnError(error);
                            }

                            @Override
                            public void onProgress(String attempt) {
                                logger.debug("Ticket {} not ready, attempt {}", order.orderId, attempt);
                            }

                            @Override
                            public void onResult(Ticket ticket) {
                                emitter.onSuccess(ticket);
                            }
                        }, ApiClient.RetryDelay.TICKET_DOWNLOAD_RETRY_DELAY, 1, false)).blockingGet());
            } catch (Exception e) {
                logger.warn("Ticket {} not downloaded", order.orderId, e);
                failure = e;
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    /**
     * Stores a downloaded ticket with the status its times give it now, as the database monitor
     * would (a ticket the server lists as DELAYED_ACTIVATION stays so until valid). A ticket that
     * the purchase has stored meanwhile is not stored again.
     */
    public synchronized void store(OrderResponse order, Ticket ticket) {
        if (isStored(order.orderId)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("orderId", order.orderId);
        values.put("travelDocumentId", ticket.travelDocumentId);
        values.put("productGroup", String.valueOf(order.productGroupId));
        values.put("productClass", order.productClass);
        TicketContract.Status listed = "DELAYED_ACTIVATION".equals(order.status)
                ? TicketContract.Status.DELAYED_ACTIVATION : TicketContract.Status.INACTIVE;
        values.put("status", DatabaseMonitor.statusAt(new StoredTicket(0, listed, new DateTime(ticket.validFrom),
                new DateTime(ticket.validUntil), ticket.downloaded), TrustedTime.currentDateTime()).name());
        values.put("validFrom", TrustedTime.formatter.print(ticket.validFrom));
        values.put("validTo", TrustedTime.formatter.print(ticket.validUntil));
        values.put("downloadTime", TrustedTime.formatter.print(ticket.downloaded));
        values.put("paymentMethodId", order.paymentMethod);
        values.put("fromZoneId", order.fromZone);
        values.put("toZoneId", order.toZone);
        Uri stored = context.getContentResolver().insert(TicketContract.contentUri(authority), values);
        // The ticket's travellers, one row per product ("2 Voksen").
        for (TicketCategory.Ticket product : order.products == null ? List.<TicketCategory.Ticket>of() : order.products) {
            ContentValues count = new ContentValues();
            count.put("ticket", ContentUris.parseId(stored));
            count.put("count_name", product.count + " " + product.name);
            context.getContentResolver().insert(ProviderContract.getContentUri(authority, "TicketCountTable"), count);
        }
    }
}
