package creditcard

import account.ProfileInfo
import android.content.ContentValues
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.sync.PaymentRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import model.CreditCardTable
import no.welvador.android.R
import payment.PaymentData
import payment2.CardRegistrationRequest
import purchase.PurchaseBaseFragment
import sync.ArgKey
import util.Preconditions
import webpay.PaymentWebFragment

/**
 * The step that registers a payment card for the customer (profile id, customer id and
 * password in its arguments). The sales server's registration page is shown in a web view
 * (PaymentWebFragment); once it reaches its complete URL the registration is confirmed, the card
 * stored (CreditCardTable) and handed on as payment.PaymentData on the bus. Closed, or not
 * confirmed by the server, the step ends without a card (CancelHandler.CancelEvent).
 */
class CreditCardFragment : PurchaseBaseFragment(), PaymentWebFragment.Callbacks {
    companion object {
        @JvmField val userIdArg = ArgKey("arg_user_id", 2)
        @JvmField val usernameArg = ArgKey("arg_username", 2)
        @JvmField val passwordArg = ArgKey("arg_password", 2)

        /** The step for the stored profile's customer. */
        @JvmStatic
        fun forProfile(profile: ProfileInfo): CreditCardFragment = CreditCardFragment().apply {
            arguments = Bundle().apply {
                // Boxed as Integer so it goes in as a Serializable; toString() later turns it into
                // the request's id.
                putSerializable(userIdArg.key, Integer.valueOf(profile.profileId))
                putSerializable(usernameArg.key, profile.account)
                putSerializable(passwordArg.key, profile.key)
            }
        }
    }

    @set:Inject
    lateinit var repository: PaymentRepository

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each onViewCreated starts a new registration on the server and shows its page in a child
        // fragment.
        disposables.add(repository.api.createCardRegistration(repository.ptaShortName, getArgument(userIdArg).toString(),
                getArgument(usernameArg) as String?, getArgument(passwordArg) as String?, CardRegistrationRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showChildFragment(PaymentWebFragment.newInstance(this, it.getWebViewUrl(), it.getRegistrationId())) }, ::fail))
    }

    /** The page reached its complete URL: the server confirms the registration and names the card. */
    override fun onPaymentCompleted(registrationId: String) {
        // The resolver is taken here on the main thread, because map runs on the io thread, where
        // requireContext throws once the fragment is detached.
        val resolver = requireContext().contentResolver
        disposables.add(repository.api.updateCardRegistration(repository.ptaShortName, getArgument(userIdArg).toString(),
                registrationId, getArgument(usernameArg) as String?, getArgument(passwordArg) as String?)
                .map { confirmed ->
                    val card = PaymentData(registrationId, confirmed.getRegistrationName())
                    // The card is stored before it is posted, because map runs before observeOn,
                    // so it is in CreditCardTable when the host receives it.
                    resolver.insert(CreditCardTable.contentUri("no.welvador.android.provider"),
                            ContentValues().apply { put("name", card.name); put("registrationId", card.id) })
                    // Returning the card means the card is posted, not the server reply.
                    card
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bus.post(it) }, ::fail))
    }

    /**
     * Closing the page ends the step the same way a failure does, with no card posted.
     */
    override fun onClose() {
        finish(bus)
    }

    /**
     * A failure of either call, or of the insert, is logged, shown to the user and ends the step.
     */
    fun fail(error: Throwable) {
        Preconditions.logError(error)
        Toast.makeText(requireContext(), R.string.card_registration_failed, Toast.LENGTH_LONG).show()
        finish(bus)
    }
}
