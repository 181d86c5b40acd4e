package payment2

data class CardRegistrationRequest private constructor(
    @q6.b_2("completeUrl") private val completeUrl: String,
    @q6.b_2("cancelUrl") private val cancelUrl: String
) {
    /**
     * Every registration request carries the same fixed completion and cancel URLs.
     */
    constructor() : this("http://payment.example/ok", "http://payment.example/cancel")
}
