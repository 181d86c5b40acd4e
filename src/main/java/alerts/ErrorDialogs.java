package alerts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import no.welvador.android.R;

/** The wizard's error dialogs: text that could not be loaded, and a phone clock the server does not accept. */
public final class ErrorDialogs {

    private ErrorDialogs() {
    }

    public static void showLoadError(Activity activity) {
        // It is built and shown in one step. Nothing is returned, so callers cannot dismiss it.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_error_title)
                .setMessage(R.string.dialog_load_error)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** The server refused the request's Date: the phone's clock is wrong; OK calls the listener. */
    public static AlertDialog dateVerification(Context context, FinishActivityListener listener) {
        // It is returned unshown. It cannot be cancelled, so OK is the only way to close it.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_error_title)
                .setMessage(R.string.dialog_date_verification)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, listener)
                .create();
    }

    /** Finishes the activity when its dialog's button is pressed. */
    public static final class FinishActivityListener implements DialogInterface.OnClickListener {

        public final Activity activity;

        public FinishActivityListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With a null activity the button only closes the dialog.
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
