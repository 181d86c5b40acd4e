package model;

import android.database.Cursor;
import android.net.Uri;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import logging.Log;
import logging.LogFactory;
import payment.PaymentType;
import provider.ProviderContract;

/**
 * Contract of PTAPaymentMethodsTable (pta, id, name, description, paymentType) and of the payment-method list:
 * each payment method left-joined with the registered cards (CreditCardTable, under the card
 * payment type) and with the products and product groups that can be paid with it, one row per
 * method and card, so it can be filtered on "PTAProductGroupTable.groupId=?". An instance is one
 * payment method as the sales server lists it: {paymentMethodId (code), paymentType, name}.
 */
public class PaymentMethod implements java.io.Serializable {

    public static final Log LOG = LogFactory.getLog(PaymentMethod.class);

    /** ETag of the last payment-method list read. */
    public static String eTag;

    public int code;
    public PaymentType type;
    public String name;

    public PaymentMethod() {
    }

    /** A payment-method list row: its name, its id (code, which gives the type) and description. */
    public PaymentMethod(String name, int code, String description) {
        this.name = name;
        this.code = code;
        this.type = PaymentType.fromId(code);
    }

    public static final String TABLE = "PTAPaymentMethodsTable";

    /** The payment types the app sells with, in the order it offers them. */
    public static final PaymentType[] PAYMENT_TYPES = {
            PaymentType.CREDIT_CARD_MOBILE, PaymentType.VIPPS, PaymentType.INVOICE
    };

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

    /**
     * Uris.build, MethodTable.queryUri, changeUri and Contract.contentUri all return this URI, so
     * a change notification on it reaches every list query.
     */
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
            // The plain table, without the card join.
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

    /** The payment methods of PTAPaymentMethodsTable rows (id, name, paymentType). */
    public static List<PaymentMethod> fromCursor(Cursor cursor) {
        List<PaymentMethod> methods = new ArrayList<>();
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, before any
        // row is read.
        int id = cursor.getColumnIndexOrThrow("id");
        int name = cursor.getColumnIndexOrThrow("name");
        int type = cursor.getColumnIndexOrThrow("paymentType");
        // Reads from the cursor's current position onward, leaving it after the last row; the
        // cursor is not closed here.
        while (cursor.moveToNext()) {
            PaymentMethod method = new PaymentMethod();
            method.code = cursor.getInt(id);
            method.name = cursor.getString(name);
            // A null paymentType gives a null type; an unknown name throws
            // IllegalArgumentException.
            method.type = cursor.isNull(type) ? null : PaymentType.valueOf(cursor.getString(type));
            methods.add(method);
        }
        return methods;
    }

    /**
     * Reads one payment method; an unknown paymentType throws IllegalArgumentException once the
     * whole object is read, so the reader can go on with the next one.
     */
    public static PaymentMethod read(JsonReader reader) throws IOException {
        PaymentMethod method = new PaymentMethod();
        String type = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            // A null value is skipped for every key, so that field keeps its default: code 0, name
            // null.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if (key.equals("paymentMethodId")) {
                method.code = reader.nextInt();
            } else if (key.equals("paymentType")) {
                type = reader.nextString();
            } else if (key.equals("name")) {
                method.name = reader.nextString();
            } else {
                // Unknown keys are skipped, so new server fields don't break reading.
                reader.skipValue();
            }
        }
        // The object is ended before the type check, so the reader sits at the next element even
        // when valueOf throws.
        reader.endObject();
        // String.valueOf turns a missing type into "null", which valueOf rejects like any other
        // unknown name.
        method.type = PaymentType.valueOf(String.valueOf(type));
        return method;
    }
}
