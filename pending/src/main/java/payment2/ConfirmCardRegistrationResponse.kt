package payment2

data class ConfirmCardRegistrationResponse(
    @q6.b_2("registrationName") private var registrationName: String? = null
) {
    /**
     * Null when the response had no registrationName.
     */
    fun getRegistrationName(): String? {
        return registrationName
    }
}
