/*
 * A Consumer with two roles, chosen by kind. With kind 0 it handles a failed card deletion: first
 * is the CreditCardAdapter and second the ProgressDialog, which it closes before showing one of
 * three dialogs. With any other kind, it stores a received MobileProfile into the ProfileStore in
 * first and passes the same profile to the ErrorCallback in second.
 */
package app.main2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import app.dialogs.DialogFactory;
import com.google.gson.JsonParseException;
import io.reactivex.functions.Consumer;
import za.ErrorResponse;
import app.sync.ProfileStore;
import callbacks.ErrorCallback;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import no.welvador.android.R;

import retrofit2.HttpException;

import profile.MobileProfile;

public final class DeleteCardErrorHandler implements Consumer {

    public final int kind; // 0: card deletion error, otherwise: profile result
    /**
     * The types of first and second depend on kind. A mismatch fails with a ClassCastException in
     * accept.
     */
    public final Object first;
    public final Object second;

    public DeleteCardErrorHandler(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(Object value) {
        // The assignment stores the profile and also yields it, so the callback receives exactly
        // the object just saved.
        if (kind != 0) {
            ((ErrorCallback) second).onResult(((ProfileStore) first).profile = (MobileProfile) value);
            return;
        }

        CreditCardAdapter adapter = (CreditCardAdapter) first;
        ProgressDialog dialog = (ProgressDialog) second;
        Throwable error = (Throwable) value;
        // The progress dialog is closed on every kind-0 path before any error dialog appears.
        dialog.dismiss();

        final ProfileStore profileStore = adapter.profileStore;


        if (error instanceof retrofit2.HttpException) {
            final retrofit2.HttpException httpError = (retrofit2.HttpException) error;
            ErrorResponse body;
            // Parses the HTTP error body. A parse failure leaves body null, and the general error
            // dialog below is shown.
            try (Reader reader = httpError.response().errorBody().charStream()) {
                body = ErrorResponse.parse(reader);
            } catch (IOException | JsonParseException e) {
                body = null;
            }

            // This error code shows its own dialog; every other HTTP error the general one below.
            if (body != null && "INIT_TRANS_NOT_REVERSED".equals(body.code)) {
                final Context context = adapter.context;
                // The registration id fills the format arguments of both the title and the
                // message.
                final String registrationId = profileStore.getRegistrationId();
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.status_delete_cc_failed, registrationId));
                builder.setMessage(context.getString(R.string.status_delete_cc_failed_description, registrationId));
                builder.setPositiveButton(R.string.ok, null);
                builder.create().show();
                return;
            }
        }

        // Network-level failures (IOException) get the network dialog with the registration id.
        // Anything else gets the general error dialog, including an HttpException with another
        // code, which is not an IOException.
        if (error instanceof IOException) {
            DialogFactory.networkErrorDialog(adapter.context, profileStore.getRegistrationId(), null).show();
        } else {
            DialogFactory.errorDialog(adapter.context, error, null).show();
        }
    }
}
