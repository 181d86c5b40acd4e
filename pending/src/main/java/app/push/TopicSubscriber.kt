package app.push

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.p
import e2.LocationCallbackAdapter
import prefs.DatasetPreferences
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import sync.CountDownLatchCallback

class TopicSubscriber(
    private val tokenManager: PushTokenManager,
    private val registrar: PushRegistrar
) {
    private val logger: cd.b_2 = cd.c_2.b(TopicSubscriber::class.java)

    fun unsubscribe(pushMessageType: PushMessageType) {
        val registrar = registrarFor(pushMessageType)
        // If registration never completed, there is nothing to undo.
        if(!(registrar.settings as DatasetPreferences).preferences.getBoolean("registrationComplete", false)) {
            return
        }
        (registrar.settings as DatasetPreferences).preferences.edit().putBoolean("registrationComplete", false).apply()

        val topic = pushMessageType.topic
        val messaging = FirebaseMessaging.getInstance()
        messaging.j.o(i1.c_2(topic))
        // This reads the field registrar rather than the local one. For FARA both are the same
        // object, so this branch always runs once the flag is cleared.
        if(!(this.registrar.settings as DatasetPreferences).preferences.getBoolean("registrationComplete", false)) {
            PushTokenManager.setAutoInit(false)
            PushTokenManager.fetchToken()
        }
    }

    @Throws(InterruptedException::class)
    fun subscribe(pushMessageType: PushMessageType) {
        val registrar = registrarFor(pushMessageType)
        // Returns early if already registered, so repeated calls do no work.
        if((registrar.settings as DatasetPreferences).preferences.getBoolean("registrationComplete", false)) {
            return
        }

        val token = Ref.ObjectRef<String?>()
        val error = Ref.ObjectRef<Throwable?>()
        // A count of one means the first listener that fires releases the wait.
        val latch = CountDownLatch(1)
        val firebaseMessaging = FirebaseMessaging.getInstance()
        val instanceId = firebaseMessaging.b
        val task = if (instanceId != null) {
            instanceId.c()
        } else {
            val taskCompletionSource = s3.k_2<String>()
            val tokenRequest = p(firebaseMessaging, taskCompletionSource, 1)
            firebaseMessaging.h.execute(tokenRequest)
            taskCompletionSource.a
        }

        val runAction = Callbacks.runAction
        // Each listener gets its own executor, but all of them run inline on the thread that
        // completes the task.
        val listenerTask = task.d(CallbackExecutor(runAction, 0), TokenCallback(token, tokenManager, latch))
        listenerTask.c(CallbackExecutor(runAction, 1), LocationCallbackAdapter(error, latch))
        listenerTask.a(CallbackExecutor(runAction, 2), CountDownLatchCallback(latch))

        // potentially long running operation
        latch.await(5, TimeUnit.SECONDS)

        // The await result is not checked. A null token covers both a timeout after five seconds
        // and a failed task.
        val finalToken = token.element
        if(finalToken == null) {
            throw IllegalStateException("Could not retrieve Firebase token", error.element)
        }

        // registerToken swallows its errors. The topic subscription below runs even if the flag
        // stayed false.
        registrar.registerToken(finalToken)

        val topic = pushMessageType.topic
        val messaging = FirebaseMessaging.getInstance()
        messaging.j.o(o0.d_2(6, topic))
        PushTokenManager.setAutoInit(true)
    }

    fun registrarFor(type: PushMessageType): PushRegistrar {
        return when(type) {
            // There is only one message type, so every lookup returns the single registrar.
            PushMessageType.FARA -> registrar
        }
    }
}
