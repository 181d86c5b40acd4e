package payment2

data class CardPaymentResponse(
    @q6.b_2("webViewUrl") private var webViewUrl: String? = null,
    @q6.b_2("paymentId") private var paymentId: String? = null
) {
    /**
     * Null until set by deserialization, as both fields default to null.
     */
    fun getPaymentId(): String? {
        return paymentId
    }

    fun getWebViewUrl(): String? {
        return webViewUrl
    }
}
