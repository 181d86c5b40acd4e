/*
 * Reads a payment result carried by an intent. getResponseUri pulls a Uri from the intent and
 * rewrites it, where needed, so its parameters can be read as a query. parseResponse then turns
 * that query into an immutable VippsResponse. compareVersion checks a dotted version string
 * against the fixed minimum "1.4.0", and VippsException builds its message from a response's
 * status and error message. No state is kept between calls.
 */
package no.ralmelin.android.purchase.payment;

import android.content.Intent;
import android.net.Uri;

import com.google.common.base.MoreObjects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.Serializable;
import java.util.Locale;
import java.util.Set;

public final class VippsHelper {

    public static final Logger LOG = LoggerFactory.getLogger(VippsHelper.class);

    public static Uri getResponseUri(Intent intent) {
        Uri data;
        if (intent.getData() != null) {
            data = intent.getData();
        } else {
            data = intent.getParcelableExtra("data");
        }
        if (data == null) {
            return null;
        }
        if (data.getQueryParameterNames().size() > 0) {
            return data;
        }
        return Uri.parse("fara://?" + Uri.decode(data.toString()));
    }

    /**
     * Each query name appears once in the set, and getQueryParameter returns the first value for a
     * key, so a repeated key keeps its first value. Names other than the five below are ignored.
     * The order key is matched as "orderID", case included.
     */
    public static VippsResponse parseResponse(Uri data) {
        String status = null;
        String data_ = null;
        String errorMessage = null;
        String transactionId = null;
        String orderId = null;

        final Set<String> names = data.getQueryParameterNames();
        for (String name : names) {
            switch (name) {
                case "data":
                    data_ = data.getQueryParameter(name);
                    break;
                case "status":
                    status = data.getQueryParameter(name);
                    break;
                case "errorMessage":
                    errorMessage = data.getQueryParameter(name);
                    break;
                case "transactionId":
                    transactionId = data.getQueryParameter(name);
                    break;
                case "orderID":
                    orderId = data.getQueryParameter(name);
                    break;
            }
        }
        // Only status is required; the other four fields stay null when absent.
        if (status == null) {
            throw new IllegalArgumentException("Invalid Vipps response");
        }

        return new VippsResponse(status, errorMessage, transactionId, data_, orderId);
    }

    /**
     * A Serializable value holder that lets a parsed response travel in intents or bundles. Any
     * field except status may be null.
     */
    public static final class VippsResponse implements Serializable {

        public final String status;
        public final String errorMessage;
        public final String transactionId;
        public final String data;
        public final String orderId;

        public VippsResponse(
                final String status,
                final String errorMessage,
                final String transactionId,
                final String data,
                final String orderId
        ) {
            this.status = status;
            this.errorMessage = errorMessage;
            this.transactionId = transactionId;
            this.data = data;
            this.orderId = orderId;
        }

        @Override
        public String toString() {
            // The labels carry an "m" prefix that the field names lack, so log output shows
            // mStatus and similar.
            final MoreObjects.ToStringHelper result = MoreObjects.toStringHelper(this);
            result.add("mStatus", status);
            result.add("mErrorMessage", errorMessage);
            result.add("mTransactionId", transactionId);
            result.add("mData", data);
            result.add("mOrderId", orderId);
            return result.toString();
        }
    }

    public static Integer compareVersion(String version) {
        String[] parts = version.split("\\.");
        String[] minParts = "1.4.0".split("\\.");

        int i;
        for (i = 0; i < parts.length && i < minParts.length && parts[i].equals(minParts[i]); i++) {
            // only advances i to the first differing part
        }
        // Both arrays still have a part at i, so the loop stopped on a mismatch rather than at the
        // end of either array.
        if (i < parts.length && i < minParts.length) {
            Integer part = Integer.valueOf(parts[i]);
            Integer minPart = Integer.valueOf(minParts[i]);
            return Integer.signum(part.compareTo(minPart));
        }

        return Integer.signum(parts.length - minParts.length);
    }

    public static class VippsException extends Exception {

        public VippsException(VippsResponse response) {
            // The message is built as "status: 'errorMessage'", with Locale.US so formatting does
            // not depend on the device locale. A null error message prints as 'null'.
            super(String.format(Locale.US, "%s: '%s'", response.status, response.errorMessage));
        }
    }
}
