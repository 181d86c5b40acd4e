package model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import calendar.TicketGroup;
import logging.Log;
import logging.LogFactory;
import org.joda.time.DateTime;
import provider.ProviderContract;

/**
 * Contract of the product tables: PTAProductGroupTable (the product groups of a PTA and zone
 * pair), PTAProductTable (the products of a group, by productGroup = the group's _id) and
 * ProductCalendar (the cached sale calendars of a group, by groupAutoIncrement = the group's _id).
 * <ul>
 * <li>groups/joinedprodclass: each group joined with its products, one row per group;</li>
 * <li>products/distinct: the distinct product classes, payment methods (methodId) and product
 * media (mediumId) of the products;</li>
 * <li>ProductCalendar: each calendar row joined with its group, so it can be selected by group
 * columns (also when deleting).</li>
 * </ul>
 * An instance is one product group as the sales server lists it, with the payment methods and
 * product media it was listed for and its products.
 */
public class ProviderUris implements java.io.Serializable {

    public static final Log LOG = LogFactory.getLog(ProviderUris.class);

    public final String ptaId;
    public final int groupId;
    public final String name;
    public final String description;
    public final String customerContractText;
    public final boolean quantitySupported;
    public final boolean multipleProductsSupported;
    public PaymentMethod paymentMethod;
    public final TicketSettings medium;
    public final Date received;
    public final String periodUnit;
    public final int[] periodDurationConstraint;
    public final int[] periodDurationValueSet;
    /** The group's position in the server's list; merged duplicates keep the highest. */
    public int priority;
    public final DateTime predefinedValidityStartTime;
    /**
     * ops writes product rows for every member of both sets, so an empty set stores no product
     * rows for the group.
     */
    public final Set<PaymentMethod> paymentMethods = new HashSet<>();
    public final Set<TicketSettings> mediums = new HashSet<>();
    /**
     * Kept in the order added; getOrderType reads the class of the first.
     */
    public final List<TicketCategory> products = new ArrayList<>();
    public Integer fromZone;
    public Integer toZone;
    public int[] travelsAllowedConstraint;
    public int[] travelsAllowedValueSet;
    public boolean groupDiscount;
    public TicketGroup saleCalendar;
    /** Whether the group sells by a sale calendar (stored as saleCalendar 1), whose rows are then kept. */
    public boolean active;
    public boolean timeDifferentiatedPricing;
    /** The reference of the order being bought from this group, once it is created. */
    public String checkoutReference;

    public static final String TABLE = "PTAProductGroupTable";
    public static final String PRODUCT_TABLE = "PTAProductTable";

    /** Path of the groups joined with their products, under the group table URI. */
    public static final String PATH_JOINED_PRODUCT_CLASS = "joinedprodclass";
    /** Path of the distinct product classes, under the product table URI. */
    public static final String PATH_DISTINCT = "distinct";

    public static final Companion Companion = new Companion();

    public static final Authority authority = new Authority();

    public ProviderUris(String ptaId, int groupId, String name, String description, String customerContractText,
            boolean quantitySupported, boolean multipleProductsSupported, PaymentMethod paymentMethod,
            TicketSettings medium, Date received, String periodUnit, int[] periodDurationConstraint,
            int[] periodDurationValueSet, int priority, DateTime predefinedValidityStartTime) {
        this.ptaId = ptaId;
        this.groupId = groupId;
        this.name = name;
        this.description = description;
        this.customerContractText = customerContractText;
        this.quantitySupported = quantitySupported;
        this.multipleProductsSupported = multipleProductsSupported;
        this.paymentMethod = paymentMethod;
        this.medium = medium;
        this.received = received;
        this.periodUnit = periodUnit;
        this.periodDurationConstraint = periodDurationConstraint;
        this.periodDurationValueSet = periodDurationValueSet;
        this.priority = priority;
        this.predefinedValidityStartTime = predefinedValidityStartTime;
    }

    public void addProducts(List<TicketCategory> products) {
        // Appends to the products already held, so adding the same list twice holds each product
        // twice.
        this.products.addAll(products);
    }

    /** The product class of the group's products (0 while it has none). */
    public int getOrderType() {
        // Only the first product is read, so the result holds for the group only while its
        // products share one class.
        return products.isEmpty() ? 0 : products.get(0).productClass;
    }

    /** The group's products (traveller categories). */
    public TicketCategory[] getCategories() {
        // A new array each call: changing it leaves the group's list alone, though the products
        // themselves are shared.
        return products.toArray(new TicketCategory[0]);
    }

    /** Prices the group's period products for a period duration (in the group's period unit). */
    public void priceFor(int duration) {
        // Products without period prices, or without this duration, keep the price they had.
        for (TicketCategory product : products) {
            if (product.periodPrices != null && product.periodPrices.containsKey(duration)) {
                product.price = product.periodPrices.get(duration);
            }
        }
    }

    /** The products sold with a payment method (the group's products are listed per payment method). */
    public TicketCategory[] filterCategories(PaymentMethod paymentMethod, int offset) {
        List<TicketCategory> sold = new ArrayList<>();
        for (TicketCategory product : products) {
            // Matched by code. Products with no payment method never match, and a null argument
            // throws once a product has one.
            if (product.paymentMethod != null && product.paymentMethod.code == paymentMethod.code) {
                sold.add(product);
            }
        }
        return sold.toArray(new TicketCategory[0]);
    }

    /** The unit of the group's period durations (periodUnit "HOUR"/"DAY"…); null for a group without periods. */
    public duration.DurationUnit getTimeUnit() {
        if (periodUnit == null) {
            return null;
        }
        // Locale.US keeps the upper-casing stable in locales such as Turkish. Any unit not
        // starting with HOUR counts as days.
        return periodUnit.toUpperCase(java.util.Locale.US).startsWith("HOUR") ? duration.DurationUnit.HOURS : duration.DurationUnit.DAYS;
    }

    /** Reads a constraint {"min": a, "max": b} as {a, b}; a missing bound stays 0. */
    public static int[] readConstraint(JsonReader reader) throws IOException {
        int[] constraint = new int[2];
        reader.beginObject();
        // Keys other than min and max are skipped, so extra fields do no harm; {"max": 5} gives
        // {0, 5}.
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (key.equals("min")) {
                constraint[0] = reader.nextInt();
            } else if (key.equals("max")) {
                constraint[1] = reader.nextInt();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return constraint;
    }

    /** Reads an array of whole numbers, e.g. the allowed period durations [1, 7, 30]. */
    public static int[] readValueSet(JsonReader reader) throws IOException {
        List<Integer> values = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            // nextInt throws on a value that is not a whole number; an empty array gives an empty
            // result.
            values.add(reader.nextInt());
        }
        reader.endArray();
        int[] set = new int[values.size()];
        for (int i = 0; i < set.length; i++) {
            set[i] = values.get(i);
        }
        return set;
    }

    /**
     * The group of the first row of a cursor over DEFAULT_PROJECTION, which is then closed; the
     * payment method and product medium it was listed for are not stored, so they stay null.
     */
    public static ProviderUris fromCursor(Cursor cursor) {
        try {
            // The result of moveToFirst is not checked, so the cursor must have a row. The finally
            // closes it even when a read throws.
            cursor.moveToFirst();
            ProviderUris group = new ProviderUris(cursor.getString(cursor.getColumnIndexOrThrow("pta")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("groupId")),
                    cursor.getString(cursor.getColumnIndexOrThrow("name")), null,
                    cursor.getString(cursor.getColumnIndexOrThrow("customerContractText")), false, false, null, null,
                    null, null, null, null, cursor.getInt(cursor.getColumnIndexOrThrow("sequence_number")), null);
            // Both zones are always set here, never left null.
            group.fromZone = cursor.getInt(cursor.getColumnIndexOrThrow("fromZoneId"));
            group.toZone = cursor.getInt(cursor.getColumnIndexOrThrow("toZoneId"));
            // Only the stored value 1 marks the group active; any other value reads as inactive.
            group.active = cursor.getInt(cursor.getColumnIndexOrThrow("saleCalendar")) == 1;
            return group;
        } finally {
            cursor.close();
        }
    }

    /**
     * The inserts that store these groups of a PTA in the app's provider (zone ids as set on each,
     * -1 for none): a group
     * row each, and a product row for each product class of its products, payment method and
     * product medium it was listed for, pointing at the group row.
     */
    public static ArrayList<ContentProviderOperation> ops(List<ProviderUris> groups, String pta,
            boolean hasIncludedProducts) {
        String provider = "no.welvador.android.provider";
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (ProviderUris group : groups) {
            // Taken before the add, so it is the batch index of this group's insert. The product
            // rows' back reference resolves that index to the new _id.
            int groupRow = operations.size();
            operations.add(ContentProviderOperation.newInsert(contentUri(provider))
                    .withValue("pta", pta)
                    .withValue("groupId", group.groupId)
                    .withValue("name", group.name)
                    .withValue("customerContractText", group.customerContractText)
                    .withValue("fromZoneId", group.fromZone)
                    .withValue("toZoneId", group.toZone)
                    .withValue("saleCalendar", group.active ? 1 : 0)
                    .withValue("sequence_number", group.priority).build());
            // Distinct classes only, so ten products of one class still give one row per method
            // and medium.
            Set<Integer> classes = new HashSet<>();
            for (TicketCategory product : group.products) {
                classes.add(product.productClass);
            }
            // One product row per class, method and medium: 2 classes, 3 methods and 1 medium give
            // 6 rows. An empty method or medium set gives none.
            for (int productClass : classes) {
                for (PaymentMethod method : group.paymentMethods) {
                    for (TicketSettings medium : group.mediums) {
                        operations.add(ContentProviderOperation.newInsert(authority.productsUri(provider))
                                .withValueBackReference("productGroup", groupRow)
                                .withValue("productClass", productClass)
                                .withValue("paymentMethod", method.code)
                                .withValue("productMedium", medium.code)
                                .withValue("hasIncludedProducts", hasIncludedProducts ? 1 : 0).build());
                    }
                }
            }
        }
        return operations;
    }

    /** The name of a stored product group (e.g. a ticket's, by its id); the id while none is stored. */
    public static String nameOf(ContentResolver resolver, String authority, String groupId) {
        // A null cursor or no matching row falls back to the id. try-with-resources does not close
        // a null resource, so a null cursor does not throw here.
        try (Cursor cursor = resolver.query(contentUri(authority), new String[]{"name"}, "groupId=?",
                new String[]{groupId}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : groupId;
        }
    }

    /** The product group table. */
    public static Uri contentUri(String authority) {
        return ProviderContract.getContentUri(authority, TABLE);
    }

    /**
     * Its members are reached through the static Companion field.
     */
    public static final class Companion {

        /** Columns of a product group row. */
        public final String[] DEFAULT_PROJECTION = {
                "_id",
                "pta",
                "groupId",
                "name",
                "customerContractText",
                "fromZoneId",
                "toZoneId",
                "saleCalendar",
                "sequence_number"
        };

        Companion() {
        }

        public Uri baseUri(String authority) {
            return contentUri(authority);
        }

        /** Append a group's _id for that group's row. */
        public Uri itemUri(String authority) {
            return contentUri(authority);
        }
    }

    public static final class Authority {

        Authority() {
        }

        public Uri productsUri(String authority) {
            return ProviderContract.getContentUri(authority, PRODUCT_TABLE);
        }

        public Uri productGroupsUri(String authority) {
            return contentUri(authority);
        }
    }

    public static final class Paths {

        private Paths() {
        }

        /** The group table URI, for observers of product group changes. */
        public static Uri forAuthority(String authority) {
            return contentUri(authority);
        }
    }

    public static final class ProductCalendar {

        public static final String TABLE = "ProductCalendar";

        /**
         * Columns are qualified and aliased because the query joins the group table, whose _id
         * would otherwise clash.
         */
        public static final String[] PROJECTION = {
                "ProductCalendar._id AS _id",
                "ProductCalendar.groupAutoIncrement AS groupAutoIncrement",
                "ProductCalendar.serialized_object AS serialized_object",
                "ProductCalendar.expiry AS expiry",
                "ProductCalendar.received AS received",
                "ProductCalendar.product_id AS product_id"
        };

        private ProductCalendar() {
        }

        public static Uri buildUri(String authority) {
            return ProviderContract.getContentUri(authority, TABLE);
        }
    }
}
