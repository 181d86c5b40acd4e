/*
 * Gson response confirming card registration; it exposes the registration name, which stays null
 * if absent.
 */
package payment2

import com.google.gson.annotations.SerializedName

data class ConfirmCardRegistrationResponse(
    @SerializedName("registrationName") private var registrationName: String? = null
) {
    fun getRegistrationName(): String? {
        return registrationName
    }
}
