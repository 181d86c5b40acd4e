package alerts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import no.welvador.android.R;

/** The app's plain error dialog, shown at once and returned so the caller can dismiss it. */
public final class Alerts {
    private Alerts() {
    }

    public static Dialog showErrorDialog(Activity activity) {
        // There is no message and no click handler, so OK only closes the dialog.
        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_error_title)
                .setPositiveButton(R.string.ok, null)
                .create();
        // The dialog is already shown when it is returned; callers need not call show().
        dialog.show();
        return dialog;
    }
}
