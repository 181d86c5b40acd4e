package dialogs;

import android.os.Bundle;

import alerts.AlertDialogFragment;
import no.welvador.android.R;

/** Own piece: the purchase and wizard screens' message dialogs (an OK message, an error, the profile-in-use question). */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static AlertDialogFragment messageDialog(String[] params, int messageId) {
        return dialog(-1, messageId, params, R.string.ok, -1);
    }

    public static AlertDialogFragment error(String[] params, int messageId) {
        return dialog(R.string.dialog_error_title, messageId, params, R.string.ok, -1);
    }

    /** An error dialog that names the error. */
    public static AlertDialogFragment forException(Throwable error) {
        return error(new String[] {String.valueOf(error.getMessage())}, R.string.dialog_unknown_error);
    }

    public static AlertDialogFragment profileInUse() {
        return dialog(-1, R.string.dialog_profile_in_use, null, R.string.ok, R.string.cancel);
    }

    private static AlertDialogFragment dialog(int title, int message, String[] params, int positive, int negative) {
        Bundle args = new Bundle();
        args.putInt("arg_title", title);
        args.putInt("arg_message", message);
        args.putStringArray("arg_message_params", params);
        args.putInt("arg_positive_button", positive);
        args.putInt("arg_negative_button", negative);
        args.putInt("arg_neutral_button", -1);
        args.putBoolean("arg_cancelable", false);
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }
}
