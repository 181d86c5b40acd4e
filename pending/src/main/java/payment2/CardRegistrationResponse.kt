package payment2

/**
 * Both fields default to null, so absent JSON keys leave them null.
 */
data class CardRegistrationResponse(
    @q6.b_2("webViewUrl") private var webViewUrl: String? = null,
    @q6.b_2("registrationId") private var registrationId: String? = null
) {
    fun getRegistrationId(): String? {
        return registrationId
    }

    fun getWebViewUrl(): String? {
        return webViewUrl
    }
}
