/*
 * Runs one step of a purchase inside a fragment: the action argument picks preparing, initializing
 * or capturing, and the payment method argument picks how that step is done. Card and Vipps
 * network calls run on the io scheduler and report on the main thread to observers that are handed
 * this fragment, while simpler outcomes are posted on the bus as PurchaseEvent, InvoiceEvent or
 * PaymentDataEvent. The Vipps app's answer comes back through onActivityResult, where VippsHelper
 * turns it into a status that handleVippsResponse maps to a purchase task, a close or a tagged
 * error dialog. Dialogs shown through showDialog wait for an active lifecycle state, and their
 * button results come back over the bus to onDialogResult, which only receives them between
 * onStart and onStop. waitingForVipps is kept in the saved state so that a recreated view does not
 * run the action a second time.
 */
package no.ralmelin.android.purchase

import alerts.AlertDialogFragment
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import bundleentries.BundleEntry
import sync.ArgKey
import capture.CardCaptureRequest
import capture.RegisteredCardCaptureRequest
import payment.PaymentData
import creditcard.CreditCardFragment
import dialogs.DialogFactory
import com.squareup.otto.Subscribe
import functions.PaymentFunction
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale
import lifecycle.LifecycleEvents
import no.ralmelin.android.purchase.payment.VippsHelper
import no.ralmelin.android.support.bundle.Fragment
import no.welvador.android.R
import purchase.DispatchTask
import purchase.PaymentRegistrationObserver
import purchase.PurchaseBaseFragment
import purchase.PurchaseDoneObserver
import paymentflow.PurchaseErrorHandler
import purchase.PurchaseFailedObserver
import purchase.VippsIntentObserver
import purchase.VippsPurchaseTask
import payment.PaymentType as PaymentMethod
import app.sync.PaymentRepository
import payment2.CardPaymentRequest
import profile.MobileProfile
import io.reactivex.Single
import vipps.VippsIntent
import util.Preconditions
import javax.inject.Inject

/**
 * bus, disposables, lifecycleEvents, progressBar, getArgument, schedule, closeFragment and
 * showChildFragment are used here but are not declared in this class.
 */
class VippsPaymentFragment : PurchaseBaseFragment() {

    companion object {

        /**
         * Keys for the fragment arguments read with getArgument. The one exception is
         * waitingForVippsState, which keys the saved instance state instead.
         */
        @JvmField val actionArg = ArgKey("arg_action", 2)
        @JvmField val userIdArg = ArgKey("arg_user_id", 2)
        @JvmField val usernameArg = ArgKey("arg_username", 2)
        @JvmField val passwordArg = ArgKey("arg_password", 2)
        @JvmField val paymentMethodArg = ArgKey("arg_payment_method", 2)
        @JvmField val registeredCardArg = ArgKey("arg_registered_card_data", 2)
        @JvmField val orderIdArg = ArgKey("arg_order_id", 2)
        @JvmField val priceAmountArg = ArgKey("arg_price_amount", 2)
        @JvmField val priceCurrencyArg = ArgKey("arg_price_currency", 2)
        @JvmField val paymentIdArg = ArgKey("arg_payment_id", 2)
        @JvmField val waitingForVippsState = ArgKey("state_waiting_for_vipps", 2)

        @JvmStatic
        fun testError(fragment: VippsPaymentFragment, error: Throwable): Boolean {
            // Returns true only for three error shapes, as matched by Preconditions.isHttpError:
            // HTTP 400 with ILLEGAL_INPUT, 400 with PAYMENT_REFUSED, or 404 with NOT_FOUND. Any
            // other status or code returns false.
            return Preconditions.isHttpError(400, "ILLEGAL_INPUT", error) || Preconditions.isHttpError(400, "PAYMENT_REFUSED", error)
                    || Preconditions.isHttpError(404, "NOT_FOUND", error)
        }

        /**
         * Hides the progress view before the dialog shows so the spinner does not stay up behind
         * it. The dialog waits for the fragment to be started (showDialog); its tag routes its
         * dismissal to closeFragment in onDialogResult.
         */
        @JvmStatic
        fun showPaymentFailed(fragment: VippsPaymentFragment, error: Throwable) {
            fragment.progressBar.visibility = View.INVISIBLE
            // The payment method's enum name is the only format argument of the message.
            // paymentMethod must already be set by onViewCreated, or the !! throws before the
            // dialog is queued.
            fragment.showDialog(DialogFactory.messageDialog(arrayOf(fragment.paymentMethod!!.name), R.string.status_payment_failed_description),
                    "dialog_initialize_error")
            Preconditions.logError(error)
        }

    }

    /**
     * Injected through its setter. It must be set before onViewCreated runs an initialize or
     * capture action, or reading the lateinit property throws.
     */
    @set:Inject
    lateinit var repository: PaymentRepository

    /**
     * Read from the arguments in onViewCreated. The prepare, initialize and capture branches use
     * it with !!, so if the argument is missing those branches throw.
     */
    var paymentMethod: PaymentMethod? = null
    /**
     * Set to false when a request-code-2 result arrives, saved in onSaveInstanceState and restored
     * in onViewCreated. While it is true, onViewCreated stops before running any action.
     */
    @JvmField var waitingForVipps: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The argument is cast, not checked, so a value of another type throws ClassCastException.
        paymentMethod = getArgument(paymentMethodArg) as PaymentMethod?
        if (savedInstanceState != null) {
            // Comparing with true turns a missing saved entry (null) into false.
            waitingForVipps = Preconditions.getState(savedInstanceState, waitingForVippsState) == true
        }

        if (waitingForVipps) {
            // A Vipps result is still pending, so running the action again would start a second
            // prepare or payment.
            return
        }

        val action = getArgument(actionArg) as String?

        if (action == null) {
            // With no action there is nothing to run. The error is logged and the fragment closes
            // without posting any event.
            Preconditions.logError(IllegalArgumentException("Action was null"))
            closeFragment()
            return
        }

        when (action) {
            "action_prepare" -> {
                when (paymentMethod!!) {
                    PaymentMethod.VIPPS -> {
                        // The app counts as usable only if it is installed and
                        // VippsHelper.compareVersion on its versionName is not negative. A missing
                        // package raises NameNotFoundException, and that is treated the same as a
                        // negative comparison.
                        var isAppInstalledAndSwitchable = true
                        try {
                            if (VippsHelper.compareVersion(activity!!.packageManager.getPackageInfo("no.dnb.vipps", 1).versionName) < 0) {
                                isAppInstalledAndSwitchable = false
                            }
                        } catch (e: PackageManager.NameNotFoundException) {
                            isAppInstalledAndSwitchable = false
                        }

                        if (!isAppInstalledAndSwitchable) {
                            // This dialog cannot be cancelled and has a positive and a negative
                            // button. It is shown at once on the child fragment manager, not
                            // through showDialog, and its tag is the one onDialogResult matches to
                            // decide between opening the app store and closing.
                            val args = Bundle()
                            args.putInt("arg_title", -1)
                            args.putInt("arg_message", R.string.dialog_vipps_missing)
                            args.putStringArray("arg_message_params", null)
                            args.putInt("arg_positive_button", R.string.dialog_vipps_missing_yes)
                            args.putInt("arg_negative_button", R.string.cancel)
                            args.putInt("arg_neutral_button", -1)
                            args.putBoolean("arg_cancelable", false)
                            val dialog = AlertDialogFragment()
                            dialog.arguments = args
                            dialog.show(childFragmentManager, "dialog_missing_vipps")
                        } else {
                            // The app is usable, so no card data is needed and a PaymentDataEvent
                            // with null is posted.
                            bus.post(PaymentDataEvent(null))
                        }
                    }

                    // A registered card passed in the arguments is forwarded directly. Without
                    // one, a CreditCardFragment is opened with the user's credentials, and any of
                    // those credentials may be null.
                    PaymentMethod.CREDIT_CARD_MOBILE -> {
                        val userId = getArgument(userIdArg) as Int?
                        val username = getArgument(usernameArg) as String?
                        val password = getArgument(passwordArg) as String?
                        val registeredCard = getArgument(registeredCardArg) as PaymentData?

                        if (registeredCard != null) {
                            bus.post(PaymentDataEvent(registeredCard))
                        } else {
                            val args = Bundle()
                            args.putSerializable(CreditCardFragment.userIdArg.key, userId)
                            args.putSerializable(CreditCardFragment.usernameArg.key, username)
                            args.putSerializable(CreditCardFragment.passwordArg.key, password)

                            // Created by reflection, so CreditCardFragment needs a public
                            // no-argument constructor and must be this Fragment type. Both
                            // reflective failures are rethrown as FragmentInstantiationException
                            // naming the class.
                            val fragment: Fragment = try {
                                CreditCardFragment::class.java.newInstance() as Fragment
                            } catch (e: IllegalAccessException) {
                                throw Fragment.FragmentInstantiationException(CreditCardFragment::class.java, e)
                            } catch (e: java.lang.InstantiationException) {
                                throw Fragment.FragmentInstantiationException(CreditCardFragment::class.java, e)
                            }
                            fragment.arguments = Bundle(args)

                            showChildFragment(fragment)
                        }
                    }
                    else -> {
                        // Payment methods other than Vipps and mobile card need no preparation, so
                        // an empty PaymentDataEvent is posted.
                        bus.post(PaymentDataEvent(null))
                    }
                }
            }

            "action_initialize" -> {
                when (paymentMethod!!) {
                    PaymentMethod.VIPPS -> {
                        // The prepare call runs on the io scheduler and the observer runs on the
                        // main thread. Like the card paths, it is added to disposables.
                        disposables.add(repository.vippsApi.preparePayment(repository.ptaShortName)
                                .map(PaymentFunction<MobileProfile, MobileProfile>(3, repository.store))
                                .subscribeOn(Schedulers.io())
                                .flatMap(PaymentFunction<MobileProfile, Single<VippsIntent>>(6, this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(VippsIntentObserver(this)))
                    }
                    PaymentMethod.INVOICE -> {
                        // Invoice needs no network call at this step. An InvoiceEvent without an
                        // order id is posted.
                        postInvoiceEvent(null)
                    }
                    PaymentMethod.CREDIT_CARD_MOBILE -> {
                        val userId = getArgument(userIdArg) as Int?
                        val username = getArgument(usernameArg) as String?
                        val password = getArgument(passwordArg) as String?
                        val registeredCard = getArgument(registeredCardArg) as PaymentData?
                        val orderId = getArgument(orderIdArg) as String?

                        if (userId == null || username == null || password == null || registeredCard == null || orderId == null) {
                            Preconditions.logError(IllegalArgumentException())
                            closeFragment()
                            return
                        }

                        // The request is built from the order id and the registered card's name
                        // and id.
                        val request = CardPaymentRequest(orderId, registeredCard.name, registeredCard.id)

                        // Unlike the capture calls, createPayment receives the user id as a
                        // decimal string.
                        val single = repository.api.createPayment(repository.ptaShortName, userId.toString(), username, password, request)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())

                        // The observer is subscribed first and then added to disposables, because
                        // the observer itself is the disposable that tracks the call.
                        val observer = PaymentRegistrationObserver(this, registeredCard)
                        single.subscribe(observer)
                        disposables.add(observer)
                    }
                    else -> {
                        // Only Vipps, invoice and mobile card can be initialized. Any other method
                        // is logged and the fragment closes.
                        val message = "Unsupported payment method " + paymentMethod!!.name
                        Preconditions.logError(UnsupportedOperationException(message))
                        closeFragment()
                        return
                    }
                }
            }

            "action_capture" -> {
                // The mobile card payment is confirmed by its payment id. No payment type has
                // ordinal 17 (a card capture by order), so that branch does not run.
                when (paymentMethod!!.ordinal) {
                    PaymentMethod.CREDIT_CARD_MOBILE.ordinal -> {
                        val userId = getArgument(userIdArg) as Int?
                        val username = getArgument(usernameArg) as String?
                        val password = getArgument(passwordArg) as String?
                        val paymentId = getArgument(paymentIdArg) as String?

                        if (userId == null || username == null || password == null || paymentId == null) {
                            Preconditions.logError(IllegalArgumentException())
                            closeFragment()
                            return
                        }

                        // doOnError sits before observeOn, so PurchaseErrorHandler runs on the
                        // thread where the request fails. The observer receives the same error
                        // afterwards on the main thread.
                        val single = repository.api.updatePayment(repository.ptaShortName, userId.toString(), paymentId, username, password)
                                .doOnError(PurchaseErrorHandler(this, 0))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())

                        val observer = PurchaseDoneObserver(this, paymentId)
                        single.subscribe(observer)
                        disposables.add(observer)
                    }
                    17 -> {
                        val userId = getArgument(userIdArg) as Int?
                        val username = getArgument(usernameArg) as String?
                        val password = getArgument(passwordArg) as String?
                        val paymentId = getArgument(paymentIdArg) as String?
                        val orderId = getArgument(orderIdArg) as String?

                        if (userId == null || username == null || password == null || orderId == null) {
                            Preconditions.logError(IllegalArgumentException())
                            closeFragment()
                            return
                        }

                        val single: Completable
                        if (paymentId != null) {
                            // Part of the order id after the last underscore, with dashes replaced by 'O'
                            val lastIndexOf = orderId.lastIndexOf("_")
                            // Example: the order id "ab_12-34" has its last underscore at index 2,
                            // so the suffix is "12-34" and becomes "12O34". An id with no
                            // underscore, such as "12-34", uses the whole id.
                            val orderSuffix = (if (lastIndexOf != -1) orderId.substring(lastIndexOf + 1) else orderId)
                                    .replace(Regex("[-]"), "O")
                            val arg = CardCaptureRequest(orderId, paymentId, orderSuffix)
                            // Both capture calls take userId as an Int, not as the string used by
                            // createPayment and updatePayment.
                            single = repository.api.capturePayment(repository.ptaShortName, userId, username, password, arg)
                        } else {
                            single = repository.api.captureRegisteredCardPayment(repository.ptaShortName, userId, username, password, RegisteredCardCaptureRequest(orderId))
                        }

                        // The observer receives paymentId, which is null on the registered-card
                        // path.
                        val observer = PurchaseFailedObserver(this, paymentId)
                        // As in the capture above, the error handler runs upstream of observeOn,
                        // before the observer sees the error on the main thread.
                        single
                                .doOnError(PurchaseErrorHandler(this, 1))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(observer)

                        disposables.add(observer)
                    }
                    else -> {
                        // Vipps (captured before this step) and invoice have nothing to capture:
                        // the purchase is done with the payment id it was given.
                        bus.post(PurchaseEvent(getArgument(paymentIdArg) as String?))
                    }
                }
            }
            else -> {
                // Any action other than the three handled ones is logged, and the fragment closes.
                val message = "Unknown action " + action
                Preconditions.logError(IllegalArgumentException(message))
                closeFragment()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 2 is handled here. Every result, handled or not, is still passed to
        // super at the end.
        if (requestCode == 2) {
            // Cleared before parsing, so that a state saved after this point no longer blocks
            // onViewCreated.
            waitingForVipps = false

            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK with null data shows the same error as a response without a URI.
                if (data != null) {
                    try {
                        var uri: Uri? = null

                        val extras = data.extras
                        val dataExtra = extras?.get("data")
                        if (dataExtra != null) {
                            try {
                                val rawUri = URLDecoder.decode(dataExtra.toString(), "UTF-8")
                                val candidateUri = Uri.parse(rawUri)
                                if (candidateUri.queryParameterNames.contains("status")) {
                                    uri = candidateUri
                                }
                            } catch (e: UnsupportedEncodingException) {
                                // Only this encoding failure is logged here, and the fallback
                                // below is still tried. A malformed escape sequence throws
                                // IllegalArgumentException instead, and that reaches the outer
                                // catch.
                                VippsHelper.LOG.error("Can't decode Vipps response", e)
                            }
                        }

                        if (uri == null) { // Proceed with a different method
                            // Used when the extra is absent, fails to decode or has no status
                            // parameter.
                            uri = VippsHelper.getResponseUri(data)
                        }

                        if (uri != null) {
                            val response = VippsHelper.parseResponse(uri)
                            // Runs inside the try, so an exception thrown by parsing or by the
                            // status handling also ends in the generic error dialog.
                            handleVippsResponse(response)
                        } else {
                            Preconditions.logError(NullPointerException("Vipps returned null data"))
                            showErrorDialog(R.string.vipps_inapp_error_999, "dialog_vipps_inapp_error_999")
                        }
                    } catch (e: Exception) {
                        Preconditions.logError(e)
                        showErrorDialog(R.string.vipps_inapp_error_999, "dialog_vipps_inapp_error_999")
                    }
                } else {
                    Preconditions.logError(NullPointerException("Vipps returned null data"))
                    showErrorDialog(R.string.vipps_inapp_error_999, "dialog_vipps_inapp_error_999")
                }
            } else {
                // Reached for any result code other than RESULT_OK, including a cancel. The intent
                // is described only when it is not null.
                val msg = String.format(Locale.US, "Unexpected Vipps result %d, %d, '%s'", requestCode, resultCode, if (data != null) Preconditions.describeIntent(data) else null)
                Preconditions.logError(IllegalStateException(msg))
                showErrorDialog(R.string.vipps_inapp_error_999, "dialog_vipps_inapp_error_999")
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so that a view recreated while a Vipps result is pending skips its action.
        Preconditions.putState(outState, BundleEntry(waitingForVippsState, waitingForVipps))
    }

    public override fun onStart() {
        super.onStart()
        // Otto only delivers to @Subscribe methods while the object is registered, so
        // onDialogResult and onPaymentData only fire between onStart and onStop.
        bus.register(this)
    }

    public override fun onStop() {
        bus.unregister(this)
        super.onStop()
    }

    /**
     * Status "100" continues the purchase: with a transaction id, a VippsPurchaseTask gets the
     * credentials, the order id and the whole response; without one, a DispatchTask is scheduled.
     * "202" and "451" close the fragment silently. "201", "301" and any unlisted status are logged
     * as a VippsException before their dialog, while the other listed codes only show a dialog.
     * Every dialog tag is closed again in onDialogResult.
     */
    fun handleVippsResponse(response: VippsHelper.VippsResponse) {
        val status = response.status
        when (status) {
            "100" -> {
                if (response.transactionId != null) {
                    val userId = getArgument(userIdArg) as Int?
                    val username = getArgument(usernameArg) as String?
                    val password = getArgument(passwordArg) as String?
                    val orderId = getArgument(orderIdArg) as String?

                    if (userId == null || username == null || password == null || orderId == null) {
                        Preconditions.logError(IllegalArgumentException())
                        closeFragment()
                        return
                    }

                    schedule(VippsPurchaseTask(this, userId, username, password, orderId, response))
                } else {
                    schedule(DispatchTask(0, this))
                }
            }
            "201" -> {
                Preconditions.logError(VippsHelper.VippsException(response))
                showErrorDialog(R.string.vipps_inapp_error_201, "dialog_vipps_inapp_error_201")
            }
            "202" -> {
                closeFragment()
            }
            "301" -> {
                Preconditions.logError(VippsHelper.VippsException(response))
                showErrorDialog(R.string.vipps_inapp_error_301, "dialog_vipps_inapp_error_301")
            }
            "302" -> {
                showErrorDialog(R.string.vipps_inapp_error_302, "dialog_vipps_inapp_error_302")
            }
            "303" -> {
                showErrorDialog(R.string.vipps_inapp_error_303, "dialog_vipps_inapp_error_303")
            }
            "304" -> {
                // Uses the same buttons and settings as the missing-app dialog, with its own
                // message. Unlike that dialog, it goes through showDialog and so waits for an
                // active lifecycle state.
                val args = Bundle()
                args.putInt("arg_title", -1)
                args.putInt("arg_message", R.string.vipps_inapp_error_304)
                args.putStringArray("arg_message_params", null)
                args.putInt("arg_positive_button", R.string.dialog_vipps_missing_yes)
                args.putInt("arg_negative_button", R.string.cancel)
                args.putInt("arg_neutral_button", -1)
                args.putBoolean("arg_cancelable", false)
                val dialog = AlertDialogFragment()
                dialog.arguments = args
                showDialog(dialog, "dialog_vipps_inapp_error_304")
            }
            "401" -> {
                showErrorDialog(R.string.vipps_inapp_error_401, "dialog_vipps_inapp_error_401")
            }
            "402" -> {
                showErrorDialog(R.string.vipps_inapp_error_402, "dialog_vipps_inapp_error_402")
            }
            "403" -> {
                showErrorDialog(R.string.vipps_inapp_error_403, "dialog_vipps_inapp_error_403")
            }
            "451" -> {
                closeFragment()
            }
            else -> {
                Preconditions.logError(VippsHelper.VippsException(response))
                showErrorDialog(R.string.vipps_inapp_error_999, "dialog_vipps_inapp_error_999")
            }
        }
    }

    @Subscribe fun onDialogResult(result: AlertDialogFragment.DialogResult) {
        // A dialog without a tag is ignored, and so is any tag not listed below.
        val tag = result.dialog.tag ?: return
        when (tag) {
            "dialog_missing_vipps" -> {
                // Button 1 opens the store listing for the Vipps package before closing. Any other
                // button only closes.
                if (result.button == 1) {
                    Preconditions.openAppStore(context, "no.dnb.vipps")
                    closeFragment()
                } else {
                    closeFragment()
                }
            }
            "dialog_initialize_error" -> closeFragment()
            "dialog_vipps_inapp_error_201" -> closeFragment()
            "dialog_vipps_inapp_error_301" -> closeFragment()
            "dialog_vipps_inapp_error_302" -> closeFragment()
            "dialog_vipps_inapp_error_303" -> closeFragment()
            "dialog_vipps_inapp_error_304" -> {
                // Handled like the missing-app dialog: button 1 opens the store listing, and every
                // button closes the fragment.
                if (result.button == 1) {
                    Preconditions.openAppStore(context, "no.dnb.vipps")
                    closeFragment()
                } else {
                    closeFragment()
                }
            }
            "dialog_vipps_inapp_error_401" -> closeFragment()
            "dialog_vipps_inapp_error_402" -> closeFragment()
            "dialog_vipps_inapp_error_403" -> closeFragment()
            "dialog_vipps_inapp_error_999" -> closeFragment()
        }
    }

    fun showErrorDialog(messageId: Int, tag: String) {
        // Error messages take no format arguments, so an empty array is passed.
        val dialog = DialogFactory.messageDialog(arrayOf<String>(), messageId)
        showDialog(dialog, tag)
    }

    fun showDialog(dialog: AlertDialogFragment, tag: String) {
        // firstElement takes only the first state that passes ActiveFilter, and ignoreElement
        // turns it into a completion, so the task runs once on that completion.
        val task = ShowDialogTask(dialog, tag)
        // Show the dialog once the lifecycle stream reports a matching state
        lifecycleEvents
                .filter(LifecycleEvents.ActiveFilter())
                .firstElement()
                .ignoreElement()
                .subscribe(task)
    }

    /**
     * Only called with null in this class. Any other caller decides which order id the
     * InvoiceEvent carries.
     */
    fun postInvoiceEvent(invoiceOrderId: String?) {
        bus.post(InvoiceEvent(invoiceOrderId))
    }

    @Subscribe fun onPaymentData(registeredCard: PaymentData) {
        // Any PaymentData posted on the bus while this fragment is started is posted again,
        // wrapped in a PaymentDataEvent.
        bus.post(PaymentDataEvent(registeredCard))
    }

    /**
     * Posted by the capture step's fallback branch, carrying the payment id argument, which may be
     * null.
     */
    class PurchaseEvent(@JvmField val action: String?) : Serializable

    class InvoiceEvent(@JvmField val invoiceOrderId: String?) : Serializable

    /**
     * Posted by the prepare step and by onPaymentData. A null paymentData means no card data is
     * needed.
     */
    class PaymentDataEvent(@JvmField val paymentData: PaymentData?) : Serializable

    /**
     * An inner class, so it can reach the fragment's childFragmentManager once showDialog's wait
     * completes.
     */
    inner class ShowDialogTask(@JvmField val dialog: AlertDialogFragment, @JvmField val tag: String) : Action {
        override fun run() {
            dialog.show(childFragmentManager, tag)
        }
    }

}
