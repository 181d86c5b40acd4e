/*
 * Hands RandomBase whatever Random storage.get() returns on each call.
 */
package app.random

import java.util.Random

class ThreadLocalRandomSource : RandomBase() {
    @JvmField
    val storage = ThreadLocalRandomStorage()

    override fun createRandom(): Random = storage.get()
}
