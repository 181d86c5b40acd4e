package io

import android.util.Log
import java.io.Closeable
import java.io.InputStream

/** Same-package piece of Crashlytics' internal stream helpers: the two that MultiTask calls. */
object StreamUtils {

    /**
     * Reads the whole stream as UTF-8 but does not close it; callers close it, e.g. with
     * closeQuietly.
     */
    @JvmStatic
    fun readToString(input: InputStream): String = input.bufferedReader(Charsets.UTF_8).readText()

    // A close failure is logged with the given message and goes no further.
    @JvmStatic
    fun closeQuietly(closeable: Closeable?, message: String) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            Log.e("FirebaseCrashlytics", message, e)
        }
    }
}
