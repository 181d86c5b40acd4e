package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import no.welvador.android.R;

/** The order summary's dialogs: info, message, receipt e-mail and text input. */
public final class Dialogs {
    private Dialogs() {
    }

    /** A dialog that tells the title's product is no longer on sale; dismissing it runs the listener. */
    public static AlertDialog createInfoDialog(Context context, String title, DialogInterface.OnDismissListener listener) {
        // The dismiss listener runs on OK and also when back closes the dialog.
        return DialogFactory.createGroupUnavailableDialog(context, title, listener);
    }

    public static AlertDialog createMessageDialog(Context context, String title, String message,
            DialogInterface.OnClickListener listener) {
        // Cancelable, unlike DialogBuilder's dialog: back closes it without calling the listener.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, listener).create();
    }

    /** Asks for the receipt e-mail address (field R.id.de_autocomplete_email), starting from the given one. */
    public static AlertDialog createEmailDialog(Context context, DialogInterface.OnClickListener listener, String email) {
        return emailDialog(context, R.string.summary_email_title, listener, email);
    }

    /** The e-mail address dialog under the given title; DialogFactory's receipt dialog is this one too. */
    static AlertDialog emailDialog(Context context, int title, DialogInterface.OnClickListener listener, String email) {
        // Inflated with no parent, so the root's layout attributes are not applied; the dialog
        // supplies its own.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_email, null);
        AutoCompleteTextView input = view.findViewById(R.id.de_autocomplete_email);
        // A null email leaves the field empty.
        input.setText(email);
        // The field is not handed to the listener; it must find R.id.de_autocomplete_email in the
        // dialog to read the address.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, listener)
                .create();
    }

    /** Opens the keyboard while the dialog's text field has the focus. */
    public static final class FocusListener implements View.OnFocusChangeListener {
        public final AlertDialog dialog;

        public FocusListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // Only gaining focus acts; losing it leaves the soft input mode as it was.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
    }

    /** A dialog button listener that is given the text of the dialog's input field. */
    public abstract static class TextInputListener implements DialogInterface.OnClickListener {
        public EditText input;

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // input must be set before a button is pressed; the text is trimmed, so blank input
            // arrives as an empty string.
            onResult(dialog, which, input.getText().toString().trim());
        }

        public abstract void onResult(DialogInterface dialog, int which, String text);
    }
}
