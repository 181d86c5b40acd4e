package app.sync

import org.slf4j.Logger

/** The Kotlin log calls of the sync tasks (d, w), on slf4j; the message is built only when logged. */
fun Logger.d(message: () -> String) {
    // The lambda runs only when debug is enabled, so the message costs nothing otherwise.
    if (isDebugEnabled) debug(message())
}

fun Logger.w(message: () -> String) {
    if (isWarnEnabled) warn(message())
}

fun Logger.w(error: Throwable, message: () -> String) {
    if (isWarnEnabled) warn(message(), error)
}
