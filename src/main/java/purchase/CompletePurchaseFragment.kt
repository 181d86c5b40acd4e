package purchase

import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.sync.PaymentRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import model.DataTicket
import no.welvador.android.R
import sync.ArgKey
import util.Preconditions
import vipps.VippsRequest

/**
 * The step that completes a purchase started earlier (ManualActivationActivity,
 * action_complete_purchase): the Vipps payment reserved for the order (its transaction id) is
 * captured for the stored profile, with the purchase info as its description, and the host is then
 * handed the finished ticket (model.DataTicket). A refused capture ends the step (CancelEvent).
 */
class CompletePurchaseFragment : PurchaseBaseFragment() {
    companion object {
        @JvmField val orderIdArg = ArgKey("arg_order_id", 2)
        @JvmField val purchaseInfoArg = ArgKey("arg_purchase_info", 2)
        @JvmField val transactionIdArg = ArgKey("arg_transaction_id", 2)
    }

    @set:Inject
    lateinit var repository: PaymentRepository

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs a stored profile; without one, !! throws here.
        val profile = datasetPreferences.profileInfo()!!
        // An absent argument is passed to the request as null.
        val capture = VippsRequest(getArgument(purchaseInfoArg) as String?, getArgument(transactionIdArg) as String?,
                getArgument(orderIdArg) as String?)
        // The profile id must be a decimal integer string, or Integer.valueOf throws before any
        // request is made. The capture runs on an io thread and its result is handled on the main
        // thread.
        disposables.add(repository.api.captureVipps(repository.ptaShortName, Integer.valueOf(profile.profileId), profile.account,
                profile.key, capture)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bus.post(DataTicket()) }, { error ->
                    Preconditions.logError(error)
                    // "Vipps" fills the payment-method placeholder in the failure message.
                    Toast.makeText(requireContext(), getString(R.string.status_payment_failed_description, "Vipps"),
                            Toast.LENGTH_LONG).show()
                    // A refused capture ends the step; no ticket is posted.
                    finish(bus)
                }))
    }
}
