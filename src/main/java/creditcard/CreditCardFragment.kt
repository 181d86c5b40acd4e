package creditcard

import no.ralmelin.android.support.bundle.Fragment
import sync.ArgKey

/**
 * Own piece: the step that registers a payment card for the customer (profile id, customer id and
 * password in its arguments); the registered card reaches the purchase as payment.PaymentData on
 * the bus.
 */
class CreditCardFragment : Fragment() {
    companion object {
        @JvmField val userIdArg = ArgKey("arg_user_id", 2)
        @JvmField val usernameArg = ArgKey("arg_username", 2)
        @JvmField val passwordArg = ArgKey("arg_password", 2)
    }
}
