package purchase

import no.ralmelin.android.support.bundle.Fragment
import sync.ArgKey

/**
 * Own piece: the step that completes a purchase started earlier (ManualActivationActivity,
 * action_complete_purchase), by the order id, the purchase info and the transaction id it is given.
 */
class CompletePurchaseFragment : Fragment() {
    companion object {
        @JvmField val orderIdArg = ArgKey("arg_order_id", 2)
        @JvmField val purchaseInfoArg = ArgKey("arg_purchase_info", 2)
        @JvmField val transactionIdArg = ArgKey("arg_transaction_id", 2)
    }
}
