/*
 * Asks the user to confirm profile deletion with a title, a message and two buttons. Both buttons
 * share one DeleteDialogClickListener with choice 1, which tells them apart by button id: positive
 * confirms and negative cancels, and each press dismisses the dialog first.
 */
package app.callbacks

import android.app.AlertDialog
import no.ralmelin.android.activity.DeleteProfileActivity
import no.welvador.android.R

class ShowDeleteConfirmDialog(
    val activity: DeleteProfileActivity
) : Function1<Unit, Unit> {

    override fun invoke(_1: Unit) {
        val listener = DeleteDialogClickListener(activity, 1)
        val builder = AlertDialog.Builder(activity).setTitle(
                activity.getString(
                    R.string.delete_profile_confirmationDialog_title
                )
                ).setMessage(
                    activity.getString(
                        R.string.delete_profile_confirmationDialog_message
                    )
                ).setPositiveButton(activity.getString(
                           R.string.delete_profile_confirmationDialog_positive
                ),
                listener
                ).setNegativeButton(activity.getString(
                           R.string.delete_profile_confirmationDialog_negative
                ),
                listener
        )
        builder.create().show()
    }
}
