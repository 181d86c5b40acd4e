package model;

import android.net.Uri;

import provider.ProviderContract;

/**
 * Contract of PTAPaymentMethodsTable (pta, id, name, description) and of the payment-method list:
 * each payment method left-joined with the registered cards (CreditCardTable, under the card
 * payment type) and with the products and product groups that can be paid with it, one row per
 * method and card, so it can be filtered on "PTAProductGroupTable.groupId=?".
 */
public class PaymentMethod {

    public static final String TABLE = "PTAPaymentMethodsTable";

    /** Path of the payment-method list under the table URI. */
    public static final String PATH_JOINED = "joinedcards";

    /** Columns of the payment-method list: id, name, description, registrationId, idChild. */
    public static final String[] PROJECTION = {
            "PTAPaymentMethodsTable._id",
            "PTAPaymentMethodsTable.id",
            "PTAPaymentMethodsTable.description",
            "CreditCardTable.registrationId",
            "CASE WHEN CreditCardTable._id IS NOT NULL THEN CreditCardTable._id ELSE NULL END AS idChild",
            "CASE WHEN CreditCardTable.name IS NOT NULL THEN CreditCardTable.name ELSE PTAPaymentMethodsTable.name END AS name"
    };

    static Uri listUri(String authority) {
        return ProviderContract.getContentUri(authority, TABLE).buildUpon().appendPath(PATH_JOINED).build();
    }

    public static final class Uris {

        private Uris() {
        }

        /** The payment-method list. */
        public static Uri build(String authority) {
            return listUri(authority);
        }

        /** The plain table, e.g. the methods of one PTA ("pta=" its _id). */
        public static Uri forDataset(String authority) {
            return ProviderContract.getContentUri(authority, TABLE);
        }
    }

    public static final class MethodTable {

        private MethodTable() {
        }

        public static Uri queryUri(String authority) {
            return listUri(authority);
        }

        /** Notifying it makes open payment-method lists query again. */
        public static Uri changeUri(String authority) {
            return listUri(authority);
        }
    }

    public static final class Contract {

        private Contract() {
        }

        public static Uri contentUri(String authority) {
            return listUri(authority);
        }
    }
}
