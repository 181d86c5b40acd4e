package app.push

import android.app.Application
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.p
import java.util.concurrent.Executors
import s3.m_2

class PushTokenManager(application: Application) {
    val logger: cd.b_2 = cd.c_2.b(PushTokenManager::class.java)

    companion object {

        // Picks one of three token paths depending on which FirebaseMessaging members are present.
        fun fetchToken() {
            val firebase = FirebaseMessaging.getInstance()
            if (firebase.b != null) {
                val taskCompletionSource = s3.k_2<Void?>()
                val tokenRequest = z0.a_2(6, firebase, taskCompletionSource)
                firebase.h.execute(tokenRequest)
            }
            else if (firebase.f() == null) {
                m_2.d(null)
            }
            else {
                val taskCompletionSource2 = s3.k_2<Void?>()
                val newSingleThreadExecutor = Executors.newSingleThreadExecutor(x2.a_2("Firebase-Messaging-Network-Io"))
                newSingleThreadExecutor.execute(p(firebase, taskCompletionSource2, 0))
            }
        }

        // Everything runs under the lock, so the stored flag and d cannot diverge between threads.
        fun setAutoInit(enable: Boolean) {
            FirebaseMessaging.getInstance().g
                .apply {
                    synchronized(this) {
                        a()
                        val listener = c
                        if (listener != null) {
                            a.b(listener)
                            c = null
                        }
                        val app = `this$0`.a
                        app.a()
                        // The flag is persisted in the library's own preferences file, so it
                        // survives restarts.
                        val editor = app.a.getSharedPreferences("com.google.firebase.messaging", 0).edit()
                        editor.putBoolean("auto_init", enable)
                        editor.apply()
                        // h runs only when enabling. Disabling just records the flag.
                        if (enable)
                            `this$0`.h()
                        d = enable
                    }
                }
        }

    }
}
