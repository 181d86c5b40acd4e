package app.random

import java.util.Random

/**
 * Same-package piece of the copied kotlin.random internals: holds one java.util.Random per thread.
 */
class ThreadLocalRandomStorage : ThreadLocal<Random>() {
    /**
     * Each thread gets its own Random on its first get(), so no Random is shared between threads.
     */
    override fun initialValue(): Random = Random()
}
