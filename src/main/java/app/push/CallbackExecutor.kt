package app.push

import java.util.concurrent.Executor

/**
 * Hands every runnable to the callback; all kinds behave the same.
 */
class CallbackExecutor(private val callback: (Runnable) -> Unit, private val kind: Int) : Executor {
    /**
     * All kinds forward to the same callback. With Callbacks.runAction the runnable runs inline on
     * the calling thread.
     */
    override fun execute(runnable: Runnable) {
        when(kind) {
            0 -> callback.invoke(runnable)
            1 -> callback.invoke(runnable)
            else -> callback.invoke(runnable)
        }
    }
}
