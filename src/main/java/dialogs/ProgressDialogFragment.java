package dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/** A spinning progress dialog with the message arg_message; arg_cancelable says whether the user may cancel it. */
public final class ProgressDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        ProgressDialog dialog = new ProgressDialog(requireContext());
        // arg_message must be a string resource id; a missing one reads as 0, which getString
        // cannot resolve.
        dialog.setMessage(getString(args.getInt("arg_message")));
        dialog.setIndeterminate(true);
        // Set on the fragment, so it decides whether back cancels; defaults to true when absent.
        setCancelable(args.getBoolean("arg_cancelable", true));
        return dialog;
    }
}
