package model;

import android.net.Uri;

import provider.ProviderContract;

/**
 * Contract of TravelDocumentTable, the stored tickets (travel documents): content URIs, the status
 * values of its "status" column and the columns of the ticket list. The list URI joins each ticket
 * with its product counts (TicketCountTable) and yields one row per ticket, so
 * "group_concat(count_name,' ')" gives the ticket's description.
 */
public final class TicketContract {

    public static final String TABLE = "TravelDocumentTable";

    /** Path of the ticket list under the table URI. */
    public static final String PATH_LIST = "joinedcounts";

    private TicketContract() {
    }

    public static Uri contentUri(String authority) {
        return ProviderContract.getContentUri(authority, TABLE);
    }

    /** Values stored in the "status" column, by name. */
    public enum Status {
        /**
         * Stored by name, so renaming a constant stops it matching rows stored under the old name.
         */
        ACTIVE,
        INACTIVE,
        DELAYED_ACTIVATION,
        EXPIRED,
        DELAYED_ACTIVATION_EXPIRED,
        REFUNDED,
        NOT_DOWNLOADED,
        ALREADY_DOWNLOADED
    }

    public static final class Paths {

        private Paths() {
        }

        /** The table URI, for observers of ticket changes. */
        public static Uri forAuthority(String authority) {
            // The same URI as contentUri; the ticket list URI lies under it.
            return contentUri(authority);
        }
    }

    public static final class TicketsColumns {

        public static final String LIST_STATUS_ORDER = "listStatusOrder";
        public static final String VALID_FROM = "validFrom";
        public static final String INVALID_STATUS_TIME = "invalidStatusTime";

        private TicketsColumns() {
        }

        /** The ticket list: tickets joined with their product counts, one row per ticket. */
        public static Uri buildUri(String authority) {
            // The table URI with joinedcounts appended as its last path segment.
            return contentUri(authority).buildUpon().appendPath(PATH_LIST).build();
        }
    }
}
