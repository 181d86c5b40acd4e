/*
 * Gson response to card registration, holding the web view URL and the registration id; each stays
 * null when absent from the JSON.
 */
package payment2

import com.google.gson.annotations.SerializedName

data class CardRegistrationResponse(
    @SerializedName("webViewUrl") private var webViewUrl: String? = null,
    @SerializedName("registrationId") private var registrationId: String? = null
) {
    fun getRegistrationId(): String? {
        return registrationId
    }

    fun getWebViewUrl(): String? {
        return webViewUrl
    }
}
