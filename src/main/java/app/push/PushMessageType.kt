package app.push

/** The kinds of push message the app subscribes to, each with its FCM topic. */
enum class PushMessageType(val topic: String) {
    /**
     * Changing this string changes the FCM topic that is used.
     */
    FARA("fara")
}
