/*
 * Runs as an Rx action with kind choosing the work. Kind 0 builds and shows a privacy policy
 * notice that cannot be cancelled; its message depends on accepted, and its OK button opens the
 * policy screen through MultiDialogClickListener kind 0. Any other kind uses accepted to show or
 * hide the line map's filter menu item.
 */
package app.callbacks;

import android.app.AlertDialog;

import lines.LineMapFragment;
import no.ralmelin.android.activity.BaseActivity;
import no.welvador.android.R;
import io.reactivex.functions.Action;

public final class PrivacyPolicyDialogRunnable implements Action {

    public final int kind;

    public final Object target;
    public final boolean accepted;

    public PrivacyPolicyDialogRunnable(final Object target, final boolean accepted, final int kind) {
        this.kind = kind;
        this.target = target;
        this.accepted = accepted;
    }

    @Override
    public final void run() {
        // kind selects how the target is handled
        switch (kind) {
            case 0:
                final BaseActivity.PrivacyPolicyListener listener = (BaseActivity.PrivacyPolicyListener) target;
                // The dialog is stored on the listener before it is shown, so the listener holds
                // the instance that is on screen.
                listener.dialog = new AlertDialog.Builder(listener.activity)
                        .setTitle(R.string.privacy_policy_title)
                        .setMessage(accepted ? R.string.privacy_policy_accepted_required_new_message : R.string.privacy_policy_accepted_required_current_message)
                        .setPositiveButton(R.string.ok, new MultiDialogClickListener(0, listener))
                        .setCancelable(false)
                        .create();

                listener.dialog.show();
                break;
            default:
                ((LineMapFragment) target).lineFilterItem.setVisible(accepted);
                break;
        }
    }
}
