package events

import android.os.Bundle

/** Same-package piece of a Crashlytics internal listener: the one method MultiTask implements. */
interface EventListener {
    /**
     * Same signature as the Crashlytics listener, so MultiTask can stand in for it.
     */
    fun onEvent(bundle: Bundle)
}
