/*
 * Sealed hierarchy of push payloads; its one subtype carries message text and an expiry.
 */
package app.push

sealed class PushMessage {

    data class FaraPushMessage(val message: String, val expiry: Long) : PushMessage()

}
