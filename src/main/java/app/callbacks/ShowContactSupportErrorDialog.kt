/*
 * Shows the support-error alert with a message and one positive button. That button goes to
 * DeleteDialogClickListener with choice 0, so a press dismisses the dialog and reports the error
 * as acknowledged. The Unit argument is ignored.
 */
package app.callbacks

import android.app.AlertDialog
import no.ralmelin.android.activity.DeleteProfileActivity
import no.welvador.android.R

class ShowContactSupportErrorDialog(
    val activity: DeleteProfileActivity
) : Function1<Unit, Unit> {
    override fun invoke(_1: Unit) {
        val listener = DeleteDialogClickListener(activity, 0)
        val builder = AlertDialog.Builder(activity).setMessage(
                activity.getString(
                    R.string.delete_profile_errorContactingSupportDialog_message
                )
                ).setPositiveButton(
                        activity.getString(
                            R.string.delete_profile_errorContactingSupportDialog_positive
                ),
                listener
        )
        builder.create().show()
    }
}
