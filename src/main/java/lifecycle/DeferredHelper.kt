package lifecycle

import android.os.Bundle
import com.google.android.gms.dynamic.LifecycleDelegate
import java.util.LinkedList

/**
 * Same-package piece of play-services-base's DeferredLifecycleHelper, whose fields are private:
 * the state that MultiTask's delegate-created callback sets.
 */
class DeferredHelper {
    /**
     * Null until MultiTask's delegate-created callback sets it; the pending actions wait for it.
     */
    @JvmField var delegate: LifecycleDelegate? = null
    @JvmField val pendingActions = LinkedList<PendingAction>()
    @JvmField var savedState: Bundle? = null

    fun interface PendingAction {
        fun execute()
    }
}
