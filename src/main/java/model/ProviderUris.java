package model;

import android.net.Uri;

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
 */
public class ProviderUris {

    public static final String TABLE = "PTAProductGroupTable";
    public static final String PRODUCT_TABLE = "PTAProductTable";

    /** Path of the groups joined with their products, under the group table URI. */
    public static final String PATH_JOINED_PRODUCT_CLASS = "joinedprodclass";
    /** Path of the distinct product classes, under the product table URI. */
    public static final String PATH_DISTINCT = "distinct";

    public static final Companion Companion = new Companion();

    public static final Authority authority = new Authority();

    /** The product group table. */
    public static Uri contentUri(String authority) {
        return ProviderContract.getContentUri(authority, TABLE);
    }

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
