/*
 * Opens the dialer with the given number filled in. Uri.fromParts builds the tel URI from the raw
 * string, and ACTION_DIAL only shows the number without placing the call.
 */
package app.callbacks

import android.content.Intent
import android.net.Uri
import no.ralmelin.android.activity.DeleteProfileActivity

class DialNumberFunction(
    val activity: DeleteProfileActivity
) : Function1<String, Unit> {

    override fun invoke(new: String) {
        activity.startActivity(
            Intent(
                Intent.ACTION_DIAL,
                Uri.fromParts(
                    "tel",
                    new,
                    null
                )
            )
        )
    }
}
