package app.push

import android.app.Application
import com.google.firebase.messaging.FirebaseMessaging
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class PushTokenManager(application: Application) {
    val logger: Logger = LoggerFactory.getLogger(PushTokenManager::class.java)

    companion object {

        // Deletes the device's FCM token; FirebaseMessaging picks the path (instance id, or its
        // own token store) and does nothing while no token exists.
        fun fetchToken() {
            FirebaseMessaging.getInstance().deleteToken()
        }

        // The flag is persisted in the library's own preferences file, so it survives restarts;
        // enabling also starts token retrieval.
        fun setAutoInit(enable: Boolean) {
            FirebaseMessaging.getInstance().isAutoInitEnabled = enable
        }

    }
}
