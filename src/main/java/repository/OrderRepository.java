package repository;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

import model.CheckoutTable;
import model.TicketCategory;
import za.GeographySnapshot;

/**
 * Where the order history is written (BackgroundTask kind 2: a CheckoutTable row, its
 * products in OrderProductTable) and what a checkout of it holds; a bought order is recorded through
 * loading.CartStore, and the Buy tab lists the history (tickets.TicketListFragment).
 */
public final class OrderRepository {

    /**
     * Built from a fixed authority string, independent of the authority passed to the constructor.
     */
    public static final Uri uri = CheckoutTable.contentUri("no.welvador.android.provider");

    public final ContentResolver contentResolver;
    public final String authority;
    public final String ptaShortName;
    public final DateTimeFormatter sqlDateFormatter;

    public OrderRepository(ContentResolver contentResolver, String authority, String ptaShortName,
            DateTimeFormatter sqlDateFormatter) {
        this.contentResolver = contentResolver;
        this.authority = authority;
        this.ptaShortName = ptaShortName;
        this.sqlDateFormatter = sqlDateFormatter;
    }

    /** A checkout: when and how it was bought, its product group and route, and its products and counts. */
    public static final class CheckoutInsert {
        public DateTime orderDate;
        /**
         * Codes as ints: the payment method and the product medium.
         */
        public int paymentMethod;
        public int productMedium;
        public String productGroup;
        /** The stops and zones of the route; null for a ticket without one. */
        public GeographySnapshot ticketParts;
        /**
         * A checkout without a period leaves this at 0.
         */
        public int validDuration;
        public int productClassId;
        public int productGroupId;
        /**
         * Starts empty rather than null.
         */
        public List<TicketCategory.Ticket> products = new ArrayList<>();
    }
}
