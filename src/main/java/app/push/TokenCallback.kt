package app.push

import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * Stores the retrieved token and releases the waiting thread.
 */
class TokenCallback(
    private val result: Ref.ObjectRef<String?>,
    private val manager: PushTokenManager,
    private val latch: CountDownLatch
) : (String) -> Unit {
    /**
     * The token is stored before countDown, so the thread released by the latch sees it.
     */
    override fun invoke(token: String) {
        this.result.element = token
        this.latch.countDown()
    }
}
