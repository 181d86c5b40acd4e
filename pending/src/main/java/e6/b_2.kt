package e6

import app.push.PushTokenManager
import java.util.concurrent.Callable

/**
 * Kind 0 needs a d_2 target; every other kind ignores target.
 */
class b_2(val kind: Int, val target: Any) : Callable<Any?> {

    override fun call(): Any? {
        when (kind) {
            0 -> {
                val controller = target as d_2
                // Locking the controller keeps this write from interleaving with the
                // read-and-clear in c_2.
                synchronized(controller) {
                    controller.a.get().k(System.currentTimeMillis(), controller.c.get().a())
                    return null
                }
            }

            else -> {
                PushTokenManager.fetchToken()
                g5.e_2.c().b()
                return Unit
            }
        }
    }

}
