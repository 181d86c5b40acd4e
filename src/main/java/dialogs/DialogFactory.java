package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import alerts.AlertDialogFragment;
import no.welvador.android.R;

/**
 * The purchase and wizard screens' message dialogs (an OK message, an error, the
 * profile-in-use question) and the ticket list's confirmations (delete, delete expired, resend the
 * receipt to an e-mail address).
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static AlertDialogFragment messageDialog(String[] params, int messageId) {
        // -1 marks the title and the negative button as unset.
        return dialog(-1, messageId, params, R.string.ok, -1);
    }

    public static AlertDialogFragment error(String[] params, int messageId) {
        return dialog(R.string.dialog_error_title, messageId, params, R.string.ok, -1);
    }

    /** An error dialog that names the error. */
    public static AlertDialogFragment forException(Throwable error) {
        // String.valueOf turns a null message into the text "null", so the parameter is never
        // null.
        return error(new String[] {String.valueOf(error.getMessage())}, R.string.dialog_unknown_error);
    }

    public static AlertDialogFragment profileInUse() {
        // No message parameters: a null array goes into the arguments.
        return dialog(-1, R.string.dialog_profile_in_use, null, R.string.ok, R.string.cancel);
    }

    /**
     * Every dialog built here gets no neutral button (-1) and is not cancelable.
     */
    private static AlertDialogFragment dialog(int title, int message, String[] params, int positive, int negative) {
        Bundle args = new Bundle();
        args.putInt("arg_title", title);
        args.putInt("arg_message", message);
        // A null params array is stored as null, not as an empty array.
        args.putStringArray("arg_message_params", params);
        args.putInt("arg_positive_button", positive);
        args.putInt("arg_negative_button", negative);
        args.putInt("arg_neutral_button", -1);
        args.putBoolean("arg_cancelable", false);
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    /** Tells that the product group title is not on sale now; dismissing it tells the listener. */
    public static AlertDialog createGroupUnavailableDialog(android.content.Context context, String title,
            DialogInterface.OnDismissListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
                .setMessage(R.string.summary_product_unavailable).setPositiveButton(R.string.ok, null).create();
        // A dismiss listener also runs when the dialog is closed by back, not only by OK.
        dialog.setOnDismissListener(listener);
        return dialog;
    }

    public static AlertDialog createConfirmDialog(Activity activity, String title, String message,
            DialogInterface.OnClickListener listener) {
        // Both buttons go to the one listener, which tells them apart by which: BUTTON_POSITIVE or
        // BUTTON_NEGATIVE.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, listener).setNegativeButton(R.string.cancel, listener).create();
    }

    public static AlertDialog createDeleteTicketsDialog(Activity activity, DialogInterface.OnClickListener listener,
            int count) {
        // The count fills the confirmation string's format argument, e.g. 3 for three tickets.
        return createConfirmDialog(activity, activity.getString(R.string.menu_delete_ticket),
                activity.getString(R.string.dialog_delete_tickets_confirmation, count), listener);
    }

    /** Asks for the address to send the receipt to (field de_autocomplete_email), filled in with email. */
    public static AlertDialog createSendReceiptDialog(Activity activity, DialogInterface.OnClickListener listener,
            String email) {
        // Same layout and button handling as the order summary's e-mail dialog; only the title
        // differs.
        return Dialogs.emailDialog(activity, R.string.menu_send_receipt, listener, email);
    }
}
