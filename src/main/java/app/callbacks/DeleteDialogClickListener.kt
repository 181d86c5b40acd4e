/*
 * Turns dialog button presses into delete-profile view model events. With choice 0, the positive
 * button acknowledges the support error. With any other choice, negative cancels and positive
 * confirms the deletion. Each handled press dismisses the dialog before the event is sent, and
 * other buttons, such as neutral, do nothing.
 */
package app.callbacks

import android.content.DialogInterface
import no.ralmelin.android.activity.DeleteProfileActivity
import no.ralmelin.android.delete.DeleteProfileViewModel

class DeleteDialogClickListener(
    val activity: DeleteProfileActivity,
    val choice: Int
) : DialogInterface.OnClickListener {

    override fun onClick(
        dialog: DialogInterface,
        button: Int,
    )
    {
        when (choice) {
            0 -> {
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    dialog.dismiss()
                    activity.viewModel.onEvent(DeleteProfileViewModel.Event.SupportErrorAcknowledged)
                }
            }
            else -> {
                if (button == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss()
                    activity.viewModel.onEvent(DeleteProfileViewModel.Event.DeletionCancelled)
                } else if (button == DialogInterface.BUTTON_POSITIVE) {
                    dialog.dismiss()
                    activity.viewModel.onEvent(DeleteProfileViewModel.Event.DeletionConfirmed)
                }
            }
        }
    }
}
