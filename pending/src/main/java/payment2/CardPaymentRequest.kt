package payment2

/**
 * The private constructor keeps the completion and cancel URLs fixed for every request.
 */
data class CardPaymentRequest private constructor(
    @q6.b_2("completeUrl") private val completeUrl: String,
    @q6.b_2("cancelUrl") private val cancelUrl: String,
    @q6.b_2("orderId") private val orderId: String,
    @q6.b_2("registrationName") private val registrationName: String,
    @q6.b_2("registrationId") private val registrationId: String?
) {
    /**
     * registrationId may be null; only orderId and registrationName are required.
     */
    constructor(orderId: String, registrationName: String, registrationId: String?) :
        this("http://payment.example/ok", "http://payment.example/cancel", orderId, registrationName, registrationId)
}
