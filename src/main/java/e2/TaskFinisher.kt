package e2

import android.content.Intent

/**
 * Same-package piece of firebase-messaging's EnhancedIntentService, whose finishTask(Intent) is
 * private there: the one step that its start-command completion listener (BoundCallback.onComplete) calls.
 */
interface TaskFinisher {
    /**
     * Called once the start-command task completes, whether it succeeded or failed.
     */
    fun finishTask(intent: Intent)
}
