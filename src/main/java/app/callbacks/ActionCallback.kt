/*
 * Bundles many small RxJava callbacks into one class: actionType picks a branch, and target is the
 * object that branch works on, so one instance can serve as a Consumer, a Function or a Predicate.
 * accept reacts to a result or error by logging, updating a view, or starting the next screen or
 * payment step. apply transforms a value: it checks stored dataset timestamps, builds orders, sets
 * up Vipps, maps cursors, decides retries or filters lists. test reuses apply's kind 0 branch as a
 * filter. Kind numbers in accept and apply are independent, so each kind must be paired with the
 * target and input types its branch casts to.
 */
package app.callbacks

import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.view.View
import payment2.CardPaymentResponse
import payment.TicketDownloader
import payment.PaymentCallback
import payment.CreditCardPaymentState
import calendar.TicketGroup
import model.ProviderUris
import webpay.PaymentWebFragment
import com.google.common.collect.Iterables
import com.google.common.collect.Iterators
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import java.io.IOException
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import app.merchant.MerchantConfiguration
import no.ralmelin.android.activity.BaseActivity
import no.ralmelin.android.activity.OrderActivity
import no.ralmelin.android.activity.TicketsActivity
import no.ralmelin.android.purchase.VippsPaymentFragment
import no.ralmelin.android.utils.TrustedTime
import offsets.Offset
import purchase.OrderFragment
import app.values.CalendarLookupResult
import org.joda.money.CurrencyUnit
import org.joda.money.Money
import org.joda.time.DateTime
import vipps.VippsInitV2Request
import io.reactivex.schedulers.Schedulers
import wizard.PhoneNumberFragment
import phone.VerifyPhoneNumberFragment
import app.order.ProductOrderFragment
import queries.QueryExecutor
import retry.RetryPolicy
import account.AccountAction
import app.stopmonitoring.StopRepository
import tickets.TicketConfiguration
import ticketing.TicketKind
import app.ordersummary.PeriodDetailsFragment
import app.ordersummary.SelectTicketFragment
import ui.ResponseMapper
import app.ordersummary.TicketsFragment
import vipps.VippsConfiguration
import vipps.VippsConfigurationMapper
import vipps.VippsRedirect
import vipps.VippsVersion

/**
 * actionType is fixed at construction, so an instance always runs the same branch. Because target
 * is cast on each call, a wrong pairing only fails when the callback first fires.
 */
class ActionCallback(
    val actionType: Int,
    val target: Any

) : Consumer<Any>, Function<Any, Any?>, Predicate<Any> {

    /** As a filter (kind 0): whether apply finds a sync due, i.e. does not answer an empty Maybe. */
    override fun test(input: Any): Boolean = apply(input) !== Maybe.empty<Any>()

    /**
     * Dispatches on actionType; each branch casts target and result to the types that branch
     * expects, so a mismatched pair fails with ClassCastException.
     */
    override fun accept(result: Any) {
        when (actionType) {
            0 -> {
                // Kind 0: the screen is finished only after the failure is logged, so the
                // throwable is recorded either way.
                val activity = target as TicketsActivity
                TicketsActivity.LOG3.error("Unable to check if offline mode is allowed", result as Throwable)
                activity.finish()
            }
            1 -> {
                val fragment = target as PeriodDetailsFragment
                PeriodDetailsFragment.LOG.warn("Error loading product group", result as Throwable)
                fragment.postCloseEvent()
            }
            2 -> {
                val fragment = target as TicketsFragment
                // Only an active status shows the travel card button; any other status leaves its
                // visibility as it was, so this branch never hides it.
                if (TicketsFragment.isActiveStatus(result as model.TicketContract.Status)) {
                    fragment.travelCardFab.visibility = View.VISIBLE
                }
            }
            3 -> {
                val fragment = target as ProductOrderFragment
                val orderResult = result as CalendarLookupResult
                // The lookup's order, product group and calendars go as extras to OrderActivity,
                // which is started with request code 0, so the fragment's onActivityResult sees
                // that code.
                val intent = Intent(fragment.activity, OrderActivity::class.java)
                    .putExtra("Order", orderResult.order)
                    .putExtra("extra_product_group", orderResult.productGroup)
                    .putExtra("extra_calendars", orderResult.calendars)
                // extra_source is added only when the fragment has a source, so OrderActivity must
                // cope without it.
                fragment.orderSource?.let { source ->
                    intent.putExtra("extra_source", source)
                }
                fragment.startActivityForResult(intent, 0)
            }
            4 -> {
                (target as PhoneNumberFragment).phoneInput.setText(result as String)
            }
            5 -> {
                val fragment = target as VerifyPhoneNumberFragment
                val pendingIntent = result as PendingIntent
                // Launches the PendingIntent's sender with request code 8 and no fill-in intent or
                // flags; the answer comes back to the fragment under code 8.
                fragment.startIntentSenderForResult(pendingIntent.intentSender, 8, null, 0, 0, 0, null)
            }
            else -> {
                // Every kind not listed above lands here, so any such kind needs a
                // CreditCardPaymentState target and a CardPaymentResponse result, or the casts
                // throw ClassCastException.
                val paymentState = target as CreditCardPaymentState
                val response = result as CardPaymentResponse
                // The payment id is stored before either path so both the checkout and the flow's
                // next step use the id from this response.
                paymentState.paymentId = response.getPaymentId()
                val url = response.getWebViewUrl()
                val flow = paymentState.flow

                // A non-empty web view URL means the payment continues in a checkout view instead
                // of going on with the flow directly; the early return keeps the flow's next step
                // from also running.
                if (url != null && url.isNotEmpty()) {
                    val checkout = PaymentWebFragment.newInstance(PaymentCallback(paymentState), url, paymentState.paymentId)
                    // Reaches the host through the flow's outer object. This requires the flow to
                    // be a TicketDownloader.PaymentFlowBase whose activity is an OrderActivity;
                    // otherwise the casts throw.
                    val callback = ((flow as TicketDownloader.PaymentFlowBase).outer().activity as OrderActivity).resultCallback
                    callback.showCheckout(
                        checkout,
                        checkout.javaClass.simpleName,
                        true
                    )
                    return
                }

                flow.onPaymentReference(paymentState.paymentId)
            }
        }
    }

    @Throws(IOException::class)
    override fun apply(input: Any): Any? {
        // Branches return different things (Maybe, order, query result, Observable, Completable,
        // Single or list), so each caller must cast to what its kind yields.
        when (actionType) {
            0 -> {
                val activity = this.target as BaseActivity
                val ticketConfiguration = input as TicketConfiguration
                val sharedPreferences: SharedPreferences = activity.settings.preferences
                // A missing timestamp reads as 0, so a first run is always due, because now minus
                // 0 far exceeds the interval.
                val readyAt = sharedPreferences.getLong("DatasetsLastChecked", 0)
                val now = TrustedTime.currentTrustedMillis()
                // Due when the stored time lies in the future or is over an hour old. For example,
                // readyAt 1,000,000 and now 4,700,000 gives 3,700,000 > 3,600,000, so shouldSync
                // is true.
                val shouldSync: Boolean = now < readyAt || now - readyAt > DATASET_CHECK_INTERVAL
                val sharedPreferences2: SharedPreferences = activity.settings.preferences
                var isEmptyExpiry = sharedPreferences2.getBoolean("dataset_product_flag", false)
                if(!isEmptyExpiry) {
                    // A missing expiry reads as 0, the epoch, which is before the current time, so
                    // products with no stored expiry count as expired.
                    val expires = sharedPreferences2.getLong("dataset_product_expires", 0)
                    isEmptyExpiry = DateTime(expires).isBefore(TrustedTime.currentDateTime())
                }
                // Expired product data only counts when the configuration offers predefined period
                // or single tickets.
                val isDueToPeriod =
                    isEmptyExpiry && (ticketConfiguration.kinds().contains(TicketKind.PERIOD_PREDEFINED) || ticketConfiguration.kinds().contains(
                        TicketKind.SINGLE_PREDEFINED
                    ))

                // test tells the outcomes apart by comparing against Maybe.empty, so a not-due
                // result must stay exactly that value.
                return if (!shouldSync && !isDueToPeriod) {
                    Maybe.empty<Any>()
                } else {
                    Maybe.just(ticketConfiguration)
                }
            }
            1 -> {
                // Kind 1: input pairs a product group with its ticket groups. buildOrder runs last
                // so it reads every value set above.
                val fragment = this.target as SelectTicketFragment
                val groupAndProducts = input as Pair<*, *>
                val productGroup = groupAndProducts.first as ProviderUris
                @Suppress("UNCHECKED_CAST")
                val products = groupAndProducts.second as List<TicketGroup>
                fragment.orderState.orderType = productGroup.orderType
                fragment.orderState.order = productGroup
                fragment.orderState.notifyDataSetChanged()
                fragment.orderState.setCategories(products, DateTime.now())
                // Despite its name, periodEnd holds predefinedValidityStartTime. sessionTimeout
                // and offset change only when both it and timeUnit are non-null; otherwise they
                // keep earlier values.
                val periodEnd = productGroup.predefinedValidityStartTime
                if (periodEnd != null) {
                    val kind = productGroup.timeUnit
                    if (kind != null) {
                        fragment.orderState.sessionTimeout = periodEnd.millis
                        // Only the first entry of periodDurationValueSet is used, so it must not
                        // be empty here or indexing throws.
                        fragment.orderState.offset = Offset(kind).toMinutes(productGroup.periodDurationValueSet[0])
                    }
                }
                // A null order becomes a NullPointerException, which reaches subscribers as an
                // error, since RxJava 2 does not allow emitting null.
                return fragment.orderState.buildOrder() ?: throw NullPointerException("Order was null")
            }
            2 -> {
                return (this.target as QueryExecutor).execute(input as QueryExecutor.Query)
            }
            3 -> {
                // The cast only checks the target's type; nothing from the mapper is used.
                this.target as VippsConfigurationMapper
                val merchantConfiguration = input as MerchantConfiguration
                val appId = merchantConfiguration.appId
                val merchantSerialNumber = merchantConfiguration.merchantSerialNo
                // Null and "1" give V1; "2" and any other string, such as "3", give V2.
                val version = when (merchantConfiguration.maxSupportedVersion) {
                    null -> VippsVersion.V1
                    "1" -> VippsVersion.V1
                    "2" -> VippsVersion.V2
                    else -> VippsVersion.V2
                }
                return VippsConfiguration(appId, merchantSerialNumber, version)
            }
            4 -> {
                val repository = this.target as StopRepository
                val stream = input as Observable<*>
                val delay = repository.delay
                // Delays the stream's emissions by the repository's pair, which must hold a boxed
                // Long and a TimeUnit, or the casts throw.
                return stream.delay(delay.first as Long, delay.second as TimeUnit)
            }
            5 -> {
                val fragment = this.target as OrderFragment
                // The error only has to be a Throwable; its content is not used. The profile is
                // reloaded and flat-mapped through AccountAction with code 1 into a Completable.
                input as Throwable
                val profileService = fragment.profileService
                return profileService.loadProfile().flatMapCompletable(AccountAction(profileService, 1))
            }
            6 -> {
                val fragment = this.target as VippsPaymentFragment
                val configuration = input as VippsConfiguration
                // Both version paths need orderId as a String argument.
                val orderId = fragment.getArgument(VippsPaymentFragment.orderIdArg) as String
                return if (configuration.version == VippsVersion.V2) {
                    val account = fragment.getArgument(VippsPaymentFragment.userIdArg) as Int?
                    val reference = fragment.getArgument(VippsPaymentFragment.usernameArg) as String?
                    val text = fragment.getArgument(VippsPaymentFragment.passwordArg) as String?
                    val repository = fragment.repository
                    val reservation = repository.api.initVipps(
                        repository.ptaShortName,
                        account,
                        reference,
                        text,
                        VippsInitV2Request().apply { this.orderId = orderId }
                    )
                    // subscribeOn places the subscription, and so the initVipps call, on the io
                    // scheduler wherever it sits in the chain.
                    reservation.map(ResponseMapper(2)).subscribeOn(Schedulers.io())
                        .map(ResponseMapper(3))
                } else {
                    val amount = fragment.getArgument(VippsPaymentFragment.priceAmountArg) as BigDecimal
                    // V1 builds the app-switch URI locally with no request. Money.of throws
                    // ArithmeticException if the amount has more decimals than the currency
                    // allows.
                    val money = Money.of(
                        CurrencyUnit.of(fragment.getArgument(VippsPaymentFragment.priceCurrencyArg) as String),
                        amount
                    )
                    val appId = configuration.appId!!
                    // Minor units: 49.50 in a two-decimal currency gives 4950. A value too large
                    // for an Int throws ArithmeticException; a missing appId or
                    // merchantSerialNumber throws at the !! above.
                    val amountMinor = money.amountMinorInt
                    val merchantSerialNumber = configuration.merchantSerialNumber!!
                    // The order id sent to Vipps is the part after the last underscore, with dashes replaced
                    val separator = orderId.lastIndexOf("_")
                    // For example, orderId "abc_12-34" sends orderID "12O34", while data and
                    // message carry the full "abc_12-34".
                    val uri = Uri.Builder().scheme("vipps").authority("")
                        .appendQueryParameter("action", "inAppReserve")
                        .appendQueryParameter("appID", appId)
                        .appendQueryParameter("amount", amountMinor.toString())
                        .appendQueryParameter(
                            "orderID",
                            (if (separator != -1) orderId.substring(separator + 1) else orderId).replace(Regex("[-]"), "O")
                        )
                        .appendQueryParameter("merchantSerialNumber", merchantSerialNumber)
                        .appendQueryParameter("data", orderId)
                        .appendQueryParameter("message", orderId)
                        .appendQueryParameter("fallbackURL", "INTENT")
                        .build()
                    Single.just(VippsRedirect(uri))
                }
            }
            7 -> {
                // Kind 7: the cursor is closed in finally whether the mapping returns or throws,
                // so the result must not depend on reading the cursor later.
                val function = this.target as Function<Cursor, Any?>
                val cursor = input as Cursor
                try {
                    return function.apply(cursor)
                } finally {
                    cursor.close()
                }
            }
            8 -> {
                val attempt = this.target as RetryPolicy.Attempt
                val error = input as Throwable
                val now = DateTime.now()
                // Kind 8: an IOException at or before the deadline retries. isAfter is strict, so
                // a time equal to the deadline still retries. Any other error, or a late one, is
                // re-emitted and ends the retries.
                return if (error is IOException &&
                        !now.isAfter(attempt.deadline)
                ) {
                    // The pre-increment changes the Attempt held as target, so the count carries
                    // across calls; for example, 2 becomes 3 and 3 is emitted.
                    Observable.just(++attempt.attempts)
                } else {
                    Observable.error<Any>(error)
                }
            }
            else -> {
                val predicate = this.target as Predicate<Any>
                val list = input as List<*>
                // Null elements fail at !! with NullPointerException before the predicate sees
                // them.
                val transformed = Iterables.filter(list) { item -> predicate.test(item!!) }
                // The result is a fresh ArrayList filled now, so the lazy filtered view is
                // evaluated once and later changes to the input do not show in it.
                val result: ArrayList<Any?>
                if (transformed is Collection<*>) {
                    result = ArrayList<Any?>(transformed)
                } else {
                    result = ArrayList()
                    Iterators.addAll(result, transformed.iterator())
                }
                return result
            }
        }
    }

    companion object {
        /** A dataset check older than this (or in the future) is due again: one hour, as for the profile. */
        const val DATASET_CHECK_INTERVAL = 3600000L
    }
}
