/*
 * Gson response for a card payment, holding the web view URL and the payment id; a field missing
 * from the JSON stays null.
 */
package payment2

import com.google.gson.annotations.SerializedName

data class CardPaymentResponse(
    @SerializedName("webViewUrl") private var webViewUrl: String? = null,
    @SerializedName("paymentId") private var paymentId: String? = null
) {
    fun getPaymentId(): String? {
        return paymentId
    }

    fun getWebViewUrl(): String? {
        return webViewUrl
    }
}
