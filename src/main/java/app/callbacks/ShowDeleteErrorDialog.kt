/*
 * Shows the deletion-error alert with a title, a message and a single positive button. Unlike the
 * other delete-profile dialogs, its button is handled by ActionDialogListener with code 1 rather
 * than DeleteDialogClickListener, so what a press does is decided there.
 */
package app.callbacks

import android.app.AlertDialog
import no.ralmelin.android.activity.DeleteProfileActivity
import no.priteria.routeplanner.common.pilot.ActionDialogListener
import no.welvador.android.R

class ShowDeleteErrorDialog(
    val activity: DeleteProfileActivity
) : Function1<Unit, Unit> {

    override fun invoke(_1: Unit) {
        val listener = ActionDialogListener(activity, 1)
        val builder = AlertDialog.Builder(activity).setTitle(
                activity.getString(
                    R.string.delete_profile_errorDeletingProfileDialog_title
                )
                ).setMessage(
                    activity.getString(
                        R.string.delete_profile_errorDeletingProfileDialog_message
                    )
                ).setPositiveButton(
                        activity.getString(
                            R.string.delete_profile_errorDeletingProfileDialog_positive
                ),
                    listener
        )
        builder.create().show()
    }
}
