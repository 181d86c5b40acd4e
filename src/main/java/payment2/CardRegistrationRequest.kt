/*
 * Gson request body that starts card registration; the no-arg constructor supplies fixed
 * completion and cancel URLs.
 */
package payment2

import com.google.gson.annotations.SerializedName

data class CardRegistrationRequest private constructor(
    @SerializedName("completeUrl") private val completeUrl: String,
    @SerializedName("cancelUrl") private val cancelUrl: String
) {
    constructor() : this("http://payment.example/ok", "http://payment.example/cancel")
}
