package loading;

import android.content.Context;

import app.sync.TicketSync;
import callbacks.Callback;
import download.DownloadStatus;
import model.OrderResponse;
import model.PaymentMethod;
import model.Ticket;
import model.TicketSettings;
import net.jalvovia.ApiClient;
import orders.OrderService;
import payment.PaymentType;
import prefs.DatasetPreferences;

/**
 * What the payment flow uses to send an order and load its ticket: the stored profile
 * (profiles), the order service, the ticket image client (downloader) and the ticket store.
 */
public final class TicketLoader {
    public final Context context;
    public final DatasetPreferences profiles;
    public final OrderService orderApi;
    public final ApiClient downloader;
    public final TicketSync store;

    public TicketLoader(Context context, DatasetPreferences profiles, OrderService orderApi, ApiClient downloader,
            TicketSync store) {
        this.context = context;
        this.profiles = profiles;
        this.orderApi = orderApi;
        this.downloader = downloader;
        this.store = store;
    }

    /** The ticket to load for a created order, as the ticket sync builds it. */
    public Ticket.Builder ticketFor(OrderResponse order) {
        // Only the image, PTA, payment method and medium are filled; the medium takes the order's
        // id with no settings.
        Ticket.Builder builder = new Ticket.Builder();
        builder.imageUrl = order.imageUrl;
        builder.pta = store.ptaSyncManager.getPta();
        builder.paymentMethod = new PaymentMethod();
        builder.paymentMethod.code = order.paymentMethod;
        // valueOf throws IllegalArgumentException for a name PaymentType lacks, and
        // NullPointerException for a null paymentType.
        builder.paymentMethod.type = PaymentType.valueOf(order.paymentType);
        builder.medium = new TicketSettings(order.productMedium, null, null, null);
        return builder;
    }

    /**
     * Stores a loaded ticket and hands it on; a retry that waits is reported as
     * DownloadStatus.RETRY_DELAY_KEY.
     */
    public static final class DownloadCallback extends Callback<Ticket, String> {
        public final Context context;
        public final TicketSync store;
        public final Callback<Object, Object> observer;
        public final OrderResponse order;

        @SuppressWarnings("unchecked")
        public DownloadCallback(Context context, TicketSync store, Callback observer, OrderResponse order) {
            this.context = context;
            this.store = store;
            this.observer = observer;
            this.order = order;
        }

        @Override
        public void onError(Throwable error) {
            observer.onError(error);
        }

        @Override
        public void onProgress(String attempt) {
            // Every retry is reported with the same key; the attempt value is dropped.
            observer.onProgress(DownloadStatus.RETRY_DELAY_KEY);
        }

        @Override
        public void onResult(Ticket ticket) {
            // Stored before the observer hears of it, so the ticket is already saved when the
            // screen shows it.
            store.store(order, ticket);
            observer.onResult(ticket);
        }
    }
}
