package no.priteria.routeplanner.common.pilot

import android.app.Activity
import android.content.DialogInterface
import no.ralmelin.android.activity.DeleteProfileActivity
import no.ralmelin.android.activity.TicketsActivity
import no.ralmelin.android.delete.DeleteProfileViewModel
import tickets.TicketsHelper

class ActionDialogListener(
        @JvmField val activity: Activity,
        @JvmField val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        // kind selects the dialog: 0 deep link, 1 profile deletion, any other value tickets.
        when (kind) {
            // Deep link dialog
            0 -> DeepLinkHandler.onDialogClick(activity, di, i)
            // Delete profile dialog
            1 -> {
                // Requires the activity to be a DeleteProfileActivity when kind is 1, otherwise
                // the cast throws.
                val thisActivity = activity as DeleteProfileActivity
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    di.dismiss()
                    thisActivity.viewModel.onAction(DeleteProfileViewModel.Action.Confirm)
                }
            }
            // Tickets dialog: closes the screen once no tickets are left
            else -> {
                val activity = activity as TicketsActivity?
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    val adapter = activity!!.adapter
                    TicketsHelper.removeTicket(adapter!!.context, adapter.tickets, activity.viewPager.currentItem)
                }
                // Checked on every button, not only after removal, so any click on an empty ticket
                // list closes the screen.
                if (activity!!.adapter.count <= 0) {
                    activity.finish()
                }
            }
        }
    }
}
