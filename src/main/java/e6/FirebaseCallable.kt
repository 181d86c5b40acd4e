package e6

import app.push.PushTokenManager
import com.google.android.gms.tasks.Tasks
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController
import com.google.firebase.installations.FirebaseInstallations
import java.util.concurrent.Callable

/**
 * Kind 0 needs a DefaultHeartBeatController target; every other kind ignores target.
 */
class FirebaseCallable(val kind: Int, val target: Any) : Callable<Any?> {

    /**
     * Kind 0 blocks in Tasks.await, which throws on the main thread, so call must run off it.
     */
    override fun call(): Any? {
        when (kind) {
            0 -> {
                val controller = target as DefaultHeartBeatController
                // The controller stores the heartbeat under its own lock, so this write cannot
                // interleave with the read-and-clear in SyncQueryTask.
                return Tasks.await(controller.registerHeartBeat())
            }

            else -> {
                // The token is fetched before the installation is deleted; the delete task is not
                // awaited, so call returns before it ends.
                PushTokenManager.fetchToken()
                FirebaseInstallations.getInstance().delete()
                return Unit
            }
        }
    }

}
