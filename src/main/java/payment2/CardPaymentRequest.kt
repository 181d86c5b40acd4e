/*
 * Gson request body for paying with a registered card, carrying the order id, the registration
 * name and an optional registration id.
 */
package payment2

import com.google.gson.annotations.SerializedName

data class CardPaymentRequest private constructor(
    @SerializedName("completeUrl") private val completeUrl: String,
    @SerializedName("cancelUrl") private val cancelUrl: String,
    @SerializedName("orderId") private val orderId: String,
    @SerializedName("registrationName") private val registrationName: String,
    @SerializedName("registrationId") private val registrationId: String?
) {
    /**
     * The public constructor always fills in fixed completion and cancel URLs, so callers cannot
     * override them.
     */
    constructor(orderId: String, registrationName: String, registrationId: String?) :
        this("http://payment.example/ok", "http://payment.example/cancel", orderId, registrationName, registrationId)
}
