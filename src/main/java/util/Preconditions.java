package util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import bundleentries.BundleEntry;
import no.ralmelin.android.network2.sales.unsuccessful.HttpResponseNotOkException;
import sync.ArgKey;

/**
 * The purchase screens' helpers: logging an error, telling sales-server errors apart by
 * status and code, keeping state entries in a bundle, describing an intent and opening an app's
 * store page.
 */
public final class Preconditions {

    public static final Logger LOG = LoggerFactory.getLogger(Preconditions.class);

    private Preconditions() {
    }

    public static void logError(Throwable error) {
        LOG.error("Purchase error", error);
    }

    /** Whether the error is the sales server's reply with this error code. */
    public static boolean hasErrorCode(String code, Throwable error) {
        // The instanceof check comes first, so any other error gives false before the cast; code
        // must not be null.
        return error instanceof HttpResponseNotOkException
                && code.equals(((HttpResponseNotOkException) error).errorInfo.getCode());
    }

    /** Whether the error is the sales server's reply with this HTTP status and error code. */
    public static boolean isHttpError(int status, String code, Throwable error) {
        // hasErrorCode has already checked the type, so this cast cannot fail.
        return hasErrorCode(code, error) && ((HttpResponseNotOkException) error).code() == status;
    }

    public static Object getState(Bundle state, ArgKey key) {
        // Reads by key alone; the ArgKey's type is not checked, and a missing key gives null.
        return state.getSerializable(key.key);
    }

    public static void putState(Bundle state, BundleEntry entry) {
        // Stored under the ArgKey's string, so getState with the same key reads it back.
        state.putSerializable(entry.key.key, entry.value);
    }

    public static String describeIntent(Intent intent) {
        // getExtras may be null, which prints as "null".
        return intent.toString() + " " + intent.getExtras();
    }

    /** Opens the app's page in the Play Store, or on the web when no store app is there. */
    public static void openAppStore(Context context, String packageName) {
        try {
            // With no app for market: links this throws and the web page is tried; if nothing
            // opens that either, its exception reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
