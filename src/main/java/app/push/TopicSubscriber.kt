/*
 * Subscribes and unsubscribes the device from FCM topics for each message type, gating both on the
 * registrationComplete preference that PushRegistrar writes. subscribe fetches the FCM token
 * synchronously by waiting on a latch that the success, failure and cancel listeners each count
 * down. It then registers the token with the backend, joins the topic and enables auto-init.
 * unsubscribe clears the flag and leaves the topic; while the flag is unset, it also turns
 * auto-init off and calls PushTokenManager.fetchToken, which deletes the token.
 */
package app.push

import com.google.firebase.messaging.FirebaseMessaging
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import prefs.DatasetPreferences
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import sync.CountDownLatchCallback

class TopicSubscriber(
    private val tokenManager: PushTokenManager,
    private val registrar: PushRegistrar
) {
    private val logger: Logger = LoggerFactory.getLogger(TopicSubscriber::class.java)

    fun unsubscribe(pushMessageType: PushMessageType) {
        val registrar = registrarFor(pushMessageType)
        // There is nothing to undo unless a registration finished; clearing the flag first makes a
        // later subscribe take the full path again.
        if(!(registrar.settings as DatasetPreferences).preferences.getBoolean("registrationComplete", false)) {
            return
        }
        (registrar.settings as DatasetPreferences).preferences.edit().putBoolean("registrationComplete", false).apply()

        val topic = pushMessageType.topic
        val messaging = FirebaseMessaging.getInstance()
        messaging.unsubscribeFromTopic(topic)
        // For FARA this is the registrar whose flag was just cleared, and apply updates the
        // in-memory value at once, so this branch runs.
        if(!(this.registrar.settings as DatasetPreferences).preferences.getBoolean("registrationComplete", false)) {
            PushTokenManager.setAutoInit(false)
            PushTokenManager.fetchToken()
        }
    }

    @Throws(InterruptedException::class)
    fun subscribe(pushMessageType: PushMessageType) {
        val registrar = registrarFor(pushMessageType)
        // An existing registration makes subscribe a no-op, so repeated calls neither fetch nor
        // register the token again.
        if((registrar.settings as DatasetPreferences).preferences.getBoolean("registrationComplete", false)) {
            return
        }

        val token = Ref.ObjectRef<String?>()
        val error = Ref.ObjectRef<Throwable?>()
        // A count of 1 is enough because a task completes once, firing only one of the success,
        // failure or cancel listeners.
        val latch = CountDownLatch(1)
        val firebaseMessaging = FirebaseMessaging.getInstance()
        val task = firebaseMessaging.token

        val runAction = Callbacks.runAction
        // runAction runs each listener directly on the thread that completes the task, so the
        // latch can be released while this thread waits.
        val listenerTask = task.addOnSuccessListener(CallbackExecutor(runAction, 0), TokenCallback(token, tokenManager, latch))
        listenerTask.addOnFailureListener(CallbackExecutor(runAction, 1)) { failure ->
            error.element = failure
            latch.countDown()
        }
        // A cancelled task releases the latch but leaves both refs null.
        listenerTask.addOnCanceledListener(CallbackExecutor(runAction, 2), CountDownLatchCallback(latch))

        // potentially long running operation
        latch.await(5, TimeUnit.SECONDS)

        // The await gives up after 5 seconds; the token is then still null, and the exception
        // carries the failure if one arrived, or a null cause after a timeout or cancellation.
        val finalToken = token.element
        if(finalToken == null) {
            throw IllegalStateException("Could not retrieve Firebase token", error.element)
        }

        // registerToken catches its own errors, so the topic subscription below goes ahead even
        // when the backend call failed.
        registrar.registerToken(finalToken)

        val topic = pushMessageType.topic
        val messaging = FirebaseMessaging.getInstance()
        // The returned task is not awaited, so the subscription completes asynchronously.
        messaging.subscribeToTopic(topic)
        PushTokenManager.setAutoInit(true)
    }

    /**
     * The when has no else branch, so a new PushMessageType constant must be mapped here before
     * the code compiles.
     */
    fun registrarFor(type: PushMessageType): PushRegistrar {
        return when(type) {
            PushMessageType.FARA -> registrar
        }
    }
}
