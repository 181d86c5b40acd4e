package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

import no.welvador.android.R;

/**
 * The error dialogs of the saved cards (a network error, naming the customer's
 * reference for support; any other error, naming it), and the base of the app's choice-dialog
 * listeners, which holds the dialog's context weakly.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    /**
     * The reference fills the message's format argument, so the customer can quote it to support.
     */
    public static AlertDialog networkErrorDialog(Context context, String reference, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setTitle(R.string.dialog_error_title)
                .setMessage(context.getString(R.string.dialog_network_error, reference))
                .setPositiveButton(R.string.ok, listener).create();
    }

    public static AlertDialog errorDialog(Context context, Throwable error, DialogInterface.OnClickListener listener) {
        // String.valueOf turns a null message into the text "null" instead of failing.
        return new AlertDialog.Builder(context).setTitle(R.string.dialog_error_title)
                .setMessage(String.valueOf(error.getMessage()))
                .setPositiveButton(R.string.ok, listener).create();
    }

    public abstract static class ChoiceListener implements DialogInterface.OnClickListener {

        public final WeakReference<Context> contextRef;

        public ChoiceListener(Context context) {
            // Held weakly, so a listener that outlives its dialog does not keep the context alive;
            // subclasses must allow get() to return null.
            this.contextRef = new WeakReference<>(context);
        }
    }
}
