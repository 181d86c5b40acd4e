/*
 * Restarts the app from its splash screen. CLEAR_TASK with NEW_TASK starts SplashActivity in a
 * fresh task, and then the process exits with code 0, so no in-memory state carries over.
 */
package app.callbacks

import android.content.Intent
import no.ralmelin.android.activity.DeleteProfileActivity
import no.priteria.routeplanner.common.activity.SplashActivity

class RestartAppAction(
    val activity: DeleteProfileActivity
) : Function1<Unit, Unit> {

    override fun invoke(unit: Unit) {
        activity.run {
            startActivity(
                Intent(
                    this,
                    SplashActivity::class.java
                ).addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_NEW_TASK
                )
            )
            Runtime.getRuntime().exit(0)
        }
    }
}
