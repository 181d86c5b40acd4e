package app.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import account.ProfileInfo;
import api.TicketingApi;
import app.main2.PtaSyncManager;
import callbacks.Callback;
import io.reactivex.Single;
import io.reactivex.functions.Action;
import model.OrderResponse;
import model.PaymentMethod;
import model.ProductClass;
import model.ProviderUris;
import model.QrTicketResponse;
import model.Ticket;
import model.TicketContract;
import model.TicketSettings;
import net.jalvovia.ApiClient;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormatter;
import no.ralmelin.android.notification.TicketNotificationBroadcastReceiver;
import no.welvador.android.R;
import notification.TicketNotification;
import no.ralmelin.android.utils.TrustedTime;
import payment.PaymentType;
import prefs.DatasetPreferences;
import product.Products;

/**
 * The ticket jobs of the download queue (DownloadIntentService). updateTask downloads
 * each of the customer's tickets on the sales server (GET tickets) that is not stored on this
 * device, unless rejected or expired: its QR ticket and receipt, with the legacy client and its
 * retries while the payment is not through (ApiClient.loadTicketImage, 402 retried after 2, 2, 10,
 * 15 and 20 s), then stores it in TravelDocumentTable (BatchOperationCallable kind 1) and has the
 * stored tickets' notifications scheduled (schedule_ticket_notifications). checkTransfer counts the
 * valid tickets not stored here (pendingTickets, transferCount); transfer downloads those, and
 * updateTask none of those that it offered (TRANSFER_OFFERED), so a refused transfer stands. A stored
 * ticket that the server lists as REFUNDED is marked so, with its notification (BackgroundTask kind 0).
 */
public final class TicketSync {
    public static final Logger logger = LoggerFactory.getLogger(TicketSync.class);

    /** Width and height of the QR image asked for, in pixels. */
    public static final int QR_SIZE = 400;
    /** The features asked for with a shown QR code: none, as with the downloaded ticket's. */
    public static final String QR_OPTIONS = null;
    /** How long before its end a ticket's notification comes: a single ticket's, a period ticket's. */
    public static final Duration SINGLE_NOTICE = Duration.standardMinutes(10);
    public static final Duration PERIOD_NOTICE = Duration.standardDays(1);

    public final Context context;
    public final DatasetPreferences settings;
    public final ApiClient apiClient;
    public final TicketingApi api;
    public final PtaSyncManager ptaSyncManager;
    public final String authority;
    public final ContentResolver contentResolver;
    public final String ptaShortName;
    /** How ticket times are stored (validFrom, validTo, downloadTime). */
    public final DateTimeFormatter sqlDateFormatter = TrustedTime.formatter;

    /**
     * Filled by checkTransfer and read by transfer. It lives only in memory, so a new instance
     * starts empty.
     */
    public final List<OrderResponse> pendingTickets = new ArrayList<>();
    /**
     * The size of pendingTickets at the last checkTransfer.
     */
    public int transferCount;

    /** The tickets that the transfer question offered (their order ids): only the transfer brings them. */
    public static final String TRANSFER_OFFERED = "TicketsOfferedForTransfer";

    public final Action updateTask = () -> {
        // false: every ticket that is not rejected, expired or refunded, not only the valid ones.
        List<OrderResponse> missing = missingTickets(false);
        // Those that the transfer question offered come by the transfer alone: refused, they stay on the other phone.
        Set<String> offered = offeredForTransfer();
        // Matched by order id.
        missing.removeIf(order -> offered.contains(order.orderId));
        download(missing);
    };

    public TicketSync(Context context, DatasetPreferences settings, ApiClient apiClient, TicketingApi api,
            PtaSyncManager ptaSyncManager, String authority) {
        this.context = context;
        this.settings = settings;
        this.apiClient = apiClient;
        this.api = api;
        this.ptaSyncManager = ptaSyncManager;
        this.authority = authority;
        this.contentResolver = context.getContentResolver();
        // The PTA short name comes from the app's resources, not from a constructor argument.
        this.ptaShortName = context.getString(R.string.pta_id);
    }

    /** A stored ticket's QR code (PNG, size pixels square) with its inspection animation, from the sales server. */
    public Single<QrTicketResponse> getQrCode(String travelDocumentId, int size, Boolean transfer) {
        // size is used as both width and height.
        return api.getQrSingleTicket(travelDocumentId, transfer, Boolean.TRUE, "png", size, size, "Low", QR_OPTIONS);
    }

    public void checkTransfer() {
        // true: only ACTIVE and DELAYED_ACTIVATION tickets count for a transfer.
        List<OrderResponse> tickets = missingTickets(true);
        // Replaced, not added to, so a second check does not list a ticket twice.
        pendingTickets.clear();
        pendingTickets.addAll(tickets);
        transferCount = tickets.size();
        // Copied first, because the set getStringSet returns must not be changed, and a new
        // instance is needed for the change to be saved.
        Set<String> offered = new HashSet<>(offeredForTransfer());
        tickets.forEach(order -> offered.add(order.orderId));
        // apply() writes in the background but updates memory at once, so a later updateTask sees
        // these ids.
        settings.preferences.edit().putStringSet(TRANSFER_OFFERED, offered).apply();
    }

    public Set<String> offeredForTransfer() {
        return settings.preferences.getStringSet(TRANSFER_OFFERED, Collections.emptySet());
    }

    public void transfer() throws Exception {
        // A copy, so a checkTransfer during the download does not change the list being walked.
        download(new ArrayList<>(pendingTickets));
    }

    /** The customer's tickets not stored here: only the valid ones, or all but rejected and expired ones. */
    public List<OrderResponse> missingTickets(boolean validOnly) {
        List<OrderResponse> missing = new ArrayList<>();
        ProfileInfo profile = settings.profileInfo();
        // With no stored credentials nothing is fetched, and the list is empty.
        if (profile == null) {
            return missing;
        }
        // blockingGet blocks the calling thread, and a fetch error is thrown from here.
        for (OrderResponse order : api.fetchTickets(profile.account, profile.key).blockingGet()) {
            boolean valid = "ACTIVE".equals(order.status) || "DELAYED_ACTIVATION".equals(order.status);
            // REFUNDED counts as over: such a ticket is never downloaded, only marked on a stored
            // copy.
            boolean over = "REJECTED".equals(order.status) || "EXPIRED".equals(order.status)
                    || "REFUNDED".equals(order.status);
            // Only a stored copy not yet marked REFUNDED is updated, so each refund is handled
            // once.
            if ("REFUNDED".equals(order.status) && isStored("orderId=? AND status!=?", order.orderId, "REFUNDED")) {
                new BackgroundTask(0, this, new RefundedTicket(order.travelDocumentId, order.orderId)).run();
            }
            // Stored tickets are matched by order id.
            if ((validOnly ? valid : !over) && !isStored(order.orderId)) {
                missing.add(order);
            }
        }
        return missing;
    }

    public boolean isStored(String orderId) {
        return isStored("orderId=?", orderId);
    }

    private boolean isStored(String selection, String... arguments) {
        try (Cursor cursor = contentResolver.query(TicketContract.contentUri(authority),
                new String[]{"_id"}, selection, arguments, null)) {
            // A null cursor counts as not stored.
            return cursor != null && cursor.getCount() > 0;
        }
    }

    /** Downloads and stores each ticket in turn, waiting for its retries; the last failure is thrown at the end. */
    public void download(List<OrderResponse> orders) throws Exception {
        // Tickets need the PTA. It is synced once before the loop, and only when there is
        // something to download.
        if (!orders.isEmpty() && ptaSyncManager.getPta() == null) {
            ptaSyncManager.sync();
        }
        Exception failure = null;
        // One failed ticket does not stop the others; after all are tried, only the last failure
        // is rethrown.
        for (OrderResponse order : orders) {
            Ticket.Builder builder = new Ticket.Builder();
            builder.imageUrl = order.imageUrl;
            builder.pta = ptaSyncManager.getPta();
            builder.paymentMethod = new PaymentMethod();
            builder.paymentMethod.code = order.paymentMethod;
            // An unknown or null paymentType throws here, outside the try, and ends the whole
            // download.
            builder.paymentMethod.type = PaymentType.valueOf(order.paymentType);
            builder.medium = new TicketSettings(order.productMedium, null, null, null);
            try {
                // blockingGet waits for the callback, retries included, so tickets are fetched one
                // at a time.
                store(order, Single.<Ticket>create(emitter -> apiClient.loadTicketImage(builder, QR_SIZE,
                        new Callback<Ticket, String>() {
                            @Override
                            public void onError(Throwable error) {
                                // tryOnError, because the callback may report an error after the
                                // Single is done, and plain onError would then go to the global
                                // handler.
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
     * Stores a downloaded ticket with the status its times give it now (TravelDocumentOperations),
     * then has the stored tickets' notifications scheduled. A ticket that the purchase has stored
     * meanwhile is not stored again.
     */
    public synchronized void store(OrderResponse order, Ticket ticket) {
        // Checked again under the lock, since the purchase may have stored the ticket after
        // missingTickets ran. The lock keeps two store calls on this instance from both passing
        // the check.
        if (isStored(order.orderId)) {
            return;
        }
        new BatchOperationCallable(1, this, new Products(order, ticket)).call();
        // Sent after each stored ticket, so the schedule includes it.
        context.sendBroadcast(new Intent(context, TicketNotificationBroadcastReceiver.class)
                .setAction("schedule_ticket_notifications"));
    }

    /**
     * The notifications of a stored ticket that are still to come (TicketNotificationBroadcastReceiver
     * schedules them): that it expires soon, the notice time of its product class before its end,
     * opening the ticket. A ticket that ends within its notice time gets none.
     */
    public static List<TicketNotification> parse(Context context, int packageId, String productGroup,
            TicketContract.Status status, String orderId, DateTime validFrom, DateTime validTo, ProductClass productClass) {
        // For example, a single ticket valid to 14:30 gets its notice at 14:20; a period ticket
        // gets it one day before its end.
        DateTime time = validTo.minus(productClass == ProductClass.STR_PERIOD ? PERIOD_NOTICE : SINGLE_NOTICE);
        // A notice time that is now or already past gives no notification.
        if (!time.isAfter(TrustedTime.currentDateTime())) {
            return List.of();
        }
        String name = ProviderUris.nameOf(context.getContentResolver(), "no.welvador.android.provider", productGroup);
        // Formatted with the phone's date and time settings.
        String until = DateUtils.formatDateTime(context, validTo.getMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        return List.of(new TicketNotification(packageId, context.getString(R.string.notification_title_expiring),
                context.getString(R.string.notification_message_expiring, name, until), orderId, productClass,
                time.getMillis()));
    }

    /** A stored ticket that the sales server lists as refunded. */
    public static final class RefundedTicket {
        public final String travelDocumentId;
        public final String orderId;

        public RefundedTicket(String travelDocumentId, String orderId) {
            this.travelDocumentId = travelDocumentId;
            this.orderId = orderId;
        }
    }
}
