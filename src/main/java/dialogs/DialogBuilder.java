package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import no.welvador.android.R;

/** A plain message dialog whose OK button is handled by the given listener. */
public final class DialogBuilder {

    private DialogBuilder() {
    }

    /**
     * Not cancelable, so back and outside taps do nothing and OK is the only way to close it.
     */
    public static AlertDialog create(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, listener).setCancelable(false).create();
    }

    /** Closes the activity the dialog was shown over. */
    public static final class ActivityClickListener implements DialogInterface.OnClickListener {

        public final Activity activity;

        public ActivityClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Ignores which, so any button bound to this listener finishes the activity.
            activity.finish();
        }
    }
}
