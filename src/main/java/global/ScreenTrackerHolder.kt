package global

import android.app.Activity
import org.slf4j.LoggerFactory

/** The screen tracker; it logs when a screen starts and stops being shown. */
class ScreenTrackerHolder {
    private val log = LoggerFactory.getLogger(ScreenTrackerHolder::class.java)

    fun start(activity: Activity) = log.debug("Screen {} shown", activity.javaClass.simpleName)

    fun stop(activity: Activity) = log.debug("Screen {} hidden", activity.javaClass.simpleName)

    companion object {
        // A single shared tracker, which Java callers reach as the static field
        // ScreenTrackerHolder.instance.
        @JvmField
        val instance = ScreenTrackerHolder()
    }
}
