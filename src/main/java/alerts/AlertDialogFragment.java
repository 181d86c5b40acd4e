package alerts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import bus.BusProvider;

/**
 * A message dialog built from its arguments (arg_title, arg_message,
 * arg_message_params, arg_positive_button, arg_negative_button, arg_neutral_button: string ids, -1
 * for none; arg_cancelable). The button pressed is posted on the bus as a DialogResult (1 positive,
 * 2 negative, 3 neutral), with the dialog, whose tag tells the receiver which dialog it was.
 */
public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Missing params become an empty array, so the message is formatted with no arguments.
        String[] params = args.getStringArray("arg_message_params");
        // arg_message has no -1 default. When it is absent it reads 0, and getString fails.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(getString(args.getInt("arg_message"), (Object[]) (params == null ? new String[0] : params)));
        // -1 marks an absent title or button. Any other value must be a valid string id.
        if (args.getInt("arg_title", -1) != -1) {
            builder.setTitle(args.getInt("arg_title"));
        }
        if (args.getInt("arg_positive_button", -1) != -1) {
            builder.setPositiveButton(args.getInt("arg_positive_button"), this);
        }
        if (args.getInt("arg_negative_button", -1) != -1) {
            builder.setNegativeButton(args.getInt("arg_negative_button"), this);
        }
        if (args.getInt("arg_neutral_button", -1) != -1) {
            builder.setNeutralButton(args.getInt("arg_neutral_button"), this);
        }
        // The dialog can be cancelled unless arg_cancelable is false. Cancelling posts no
        // DialogResult.
        setCancelable(args.getBoolean("arg_cancelable", true));
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button that is neither positive nor negative counts as neutral (3).
        int button = which == DialogInterface.BUTTON_POSITIVE ? 1 : which == DialogInterface.BUTTON_NEGATIVE ? 2 : 3;
        BusProvider.bus.post(new DialogResult(this, button));
    }

    public static final class DialogResult {

        public final AlertDialogFragment dialog;
        public final int button;

        public DialogResult(AlertDialogFragment dialog, int button) {
            this.dialog = dialog;
            this.button = button;
        }
    }
}
