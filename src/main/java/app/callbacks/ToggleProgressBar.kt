/*
 * Shows the activity's progress frame for true and sets it to GONE, out of the layout, for false.
 */
package app.callbacks

import android.view.View
import no.ralmelin.android.activity.DeleteProfileActivity

class ToggleProgressBar(
    val activity: DeleteProfileActivity
) : Function1<Boolean, Unit> {

    override fun invoke(new: Boolean) {
        activity.binding.frame.visibility = if (new) View.VISIBLE
        else View.GONE
    }
}
