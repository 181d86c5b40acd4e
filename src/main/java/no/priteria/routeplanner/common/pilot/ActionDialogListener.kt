package no.priteria.routeplanner.common.pilot

import android.app.Activity
import android.content.DialogInterface
import no.ralmelin.android.activity.DeleteProfileActivity
import no.ralmelin.android.delete.DeleteProfileViewModel

class ActionDialogListener(
        @JvmField val activity: Activity,
        @JvmField val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // kind selects the dialog: 1 profile deletion (the pilot's deep link and tickets dialogs
        // stay off).
        when (kind) {
            // Delete profile dialog
            1 -> {
                // Requires the activity to be a DeleteProfileActivity when kind is 1, otherwise
                // the cast throws.
                val thisActivity = activity as DeleteProfileActivity
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    dialog.dismiss()
                    thisActivity.viewModel.onEvent(DeleteProfileViewModel.Event.SupportRequested)
                }
            }
        }
    }
}
