package app.callbacks

import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.view.View
import payment2.CardPaymentResponse
import cardpayment.CardPaymentFragment
import cardpayment.CheckoutListener
import payment.CreditCardPaymentState
import catalog.ProductGroup
import checkout.Checkout
import com.google.common.collect.j0_2
import com.google.common.collect.o0_2
import functions.MapFunction
import functions.ValueConsumer
import java.io.IOException
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import mapping.ItemTransformer
import app.merchant.MerchantConfiguration
import no.ralmelin.android.activity.BaseActivity
import no.ralmelin.android.activity.OrderActivity
import no.ralmelin.android.activity.TicketsActivity
import no.ralmelin.android.purchase.VippsPaymentFragment
import no.ralmelin.android.utils.TrustedTime
import observables.Ignore
import offsets.Offset
import purchase.OrderFragment
import orders.OrderResult
import org.joda.money.CurrencyUnit
import org.joda.money.Money
import org.joda.time.DateTime
import payments.OrderReference
import wizard.PhoneNumberFragment
import phone.VerifyPhoneNumberFragment
import products.ProductGroupsFragment
import queries.QueryExecutor
import reactive.Stream
import reactive.Sync
import reactive.Task
import retry.RetryPolicy
import app.sync.AccountCleaner
import app.sync.StopRepository
import singles.ChainedSingle
import singles.MappedSingle
import streams.ValueStream
import tickets.TicketConfiguration
import ticketing.TicketKind
import app.ordersummary.PeriodDetailsFragment
import app.order.ProductOrderFragment
import ui.ResponseMapper
import app.ordersummary.TicketsFragment
import vipps.VippsConfiguration
import vipps.VippsConfigurationMapper
import vipps.VippsRedirect
import vipps.VippsVersion

class ActionCallback(
    val actionType: Int,
    val input: Any

) : ValueConsumer<Any?>, MapFunction<Any?, Any?> {

    /**
     * Dispatches on actionType; each branch casts input and result to the types that branch
     * expects, so a mismatched pair fails with ClassCastException.
     */
    override fun accept(result: Any?) {
        when (actionType) {
            0 -> {
                val activity = input as TicketsActivity
                TicketsActivity.LOG3.error("Unable to check if offline mode is allowed", result as Throwable)
                activity.finish()
            }
            1 -> {
                val fragment = input as PeriodDetailsFragment
                PeriodDetailsFragment.LOG.warn("Error loading product group", result as Throwable)
                fragment.postCloseEvent()
            }
            2 -> {
                val fragment = input as TicketsFragment
                if (fragment.accountProvider.isActiveStatus(result as TicketConfiguration)) {
                    fragment.travelCardFab.visibility = View.VISIBLE
                }
            }
            3 -> {
                val fragment = input as ProductGroupsFragment
                val orderResult = result as OrderResult
                val intent = Intent(fragment.activity, OrderActivity::class.java)
                    .putExtra("Order", orderResult.order)
                    .putExtra("extra_product_group", orderResult.productGroup)
                    .putExtra("extra_calendars", orderResult.calendars)
                // The source extra is added only when the fragment has one, so the receiving
                // activity must handle its absence.
                fragment.orderSource?.let { source ->
                    intent.putExtra("extra_source", source)
                }
                fragment.startActivityForResult(intent, 0)
            }
            4 -> {
                (input as PhoneNumberFragment).phoneInput.setText(result as String)
            }
            5 -> {
                val fragment = input as VerifyPhoneNumberFragment
                val pendingIntent = result as PendingIntent
                // Request code 8 identifies this result in the fragment's result handler; the zero
                // flags and null extras leave the pending intent unchanged.
                fragment.startIntentSenderForResult(pendingIntent.intentSender, 8, null, 0, 0, 0, null)
            }
            else -> {
                val paymentState = input as CreditCardPaymentState
                val response = result as CardPaymentResponse
                // The payment id is stored before either path so both the checkout and
                // startPayment use the id from this response.
                paymentState.paymentId = response.paymentId
                val url = response.webViewUrl
                val flow = paymentState.flow

                // A non-empty web view URL means the payment continues in a checkout view instead
                // of starting the flow directly; the early return keeps startPayment from also
                // running.
                if (url != null && url.isNotEmpty()) {
                    val checkout = Checkout.create(CheckoutListener(paymentState), url, paymentState.paymentId)
                    val callback = (flow as CardPaymentFragment.FlowCallback).owner.listener as OrderActivity.OrderResultCallback
                    callback.activity.showPaymentFailedDialog(
                        checkout,
                        checkout.javaClass.simpleName,
                        true
                    )
                    return
                }

                flow.startPayment(paymentState.paymentId)
            }
        }
    }

    @Throws(IOException::class)
    override fun apply(input: Any?): Any? {
        when (actionType) {
            0 -> {
                val activity = this.input as BaseActivity
                val ticketConfiguration = input as TicketConfiguration
                val sharedPreferences: SharedPreferences = activity.settings.preferences
                val readyAt = sharedPreferences.getLong("DatasetsLastChecked", 0)
                // Sync runs when the trusted time source says the last dataset check is due, or
                // when product data has expired and the configuration uses predefined period or
                // single tickets.
                val shouldSync: Boolean = activity.trustedTimeSource.isDue(readyAt, System.currentTimeMillis())
                val sharedPreferences2: SharedPreferences = activity.settings.preferences
                var isEmptyExpiry = sharedPreferences2.getBoolean("dataset_product_flag", false)
                // The product flag forces the expired state; otherwise expiry is compared against
                // trusted time, and a missing expiry of 0 counts as expired.
                if(!isEmptyExpiry) {
                    val expires = sharedPreferences2.getLong("dataset_product_expires", 0)
                    isEmptyExpiry = DateTime(expires).isBefore(TrustedTime.currentDateTime())
                }
                val isDueToPeriod =
                    isEmptyExpiry && (ticketConfiguration.kinds().contains(TicketKind.PERIOD_PREDEFINED) || ticketConfiguration.kinds().contains(
                        TicketKind.SINGLE_PREDEFINED
                    ))

                return if (!shouldSync && !isDueToPeriod) {
                    Ignore.INSTANCE
                } else {
                    Sync.create(ticketConfiguration)
                }
            }
            1 -> {
                val fragment = this.input as ProductOrderFragment
                val groupAndProducts = input as Pair<*, *>
                val productGroup = groupAndProducts.first as ProductGroup
                val products = groupAndProducts.second as List<*>
                // The adapter's state, handler and products are set before building the order;
                // buildOrder returning null is reported as a NullPointerException.
                productGroup.validFrom = fragment.pta.validFrom
                fragment.pta.orderState = productGroup.state
                fragment.pta.handler = productGroup
                fragment.pta.notifyDataSetChanged()
                fragment.pta.setProducts(products, DateTime.now())
                val periodEnd = productGroup.periodEnd
                if (periodEnd != null) {
                    val kind = productGroup.kind
                    if (kind != null) {
                        fragment.pta.readyAt = periodEnd.millis
                        // The offset uses only the first weight, so an empty weights list throws
                        // here.
                        fragment.pta.offset = Offset(kind).toMinutes(productGroup.weights[0])
                    }
                }
                return fragment.pta.buildOrder() ?: throw NullPointerException("Order was null")
            }
            2 -> {
                return (this.input as QueryExecutor).execute(input as QueryExecutor.Query)
            }
            3 -> {
                this.input as VippsConfigurationMapper
                val merchantConfiguration = input as MerchantConfiguration
                val appId = merchantConfiguration.appId
                val merchantSerialNumber = merchantConfiguration.merchantSerialNumber
                // A missing or "1" version selects V1; any other value, including unknown ones,
                // falls back to V2.
                val v = when (merchantConfiguration.apiVersion) {
                    null -> VippsVersion.V1
                    "1" -> VippsVersion.V1
                    "2" -> VippsVersion.V2
                    else -> VippsVersion.V2
                }
                return VippsConfiguration(appId, merchantSerialNumber, v)
            }
            4 -> {
                val repository = this.input as StopRepository
                val stream = input as Stream<*>
                val delay = repository.delay
                // The repository's delay pair must hold a Long and a TimeUnit.
                return stream.delayBy(delay.first as Long, delay.second as TimeUnit)
            }
            5 -> {
                val fragment = this.input as OrderFragment
                input as Throwable
                val profileService = fragment.profileService
                // The error itself is ignored; any failure leads to refetching the profile and
                // running the account cleaner.
                return ChainedSingle(profileService.fetchProfile(), AccountCleaner(profileService, 1))
            }
            6 -> {
                val fragment = this.input as VippsPaymentFragment
                val configuration = input as VippsConfiguration
                val orderId = fragment.getArgument(VippsPaymentFragment.KEY_ORDER_ID) as String
                // V2 reserves the payment through the API on the repository scheduler; V1 builds a
                // deep link for the app instead.
                return if (configuration.version == VippsVersion.V2) {
                    val account = fragment.getArgument(VippsPaymentFragment.KEY_ACCOUNT) as Int?
                    val reference = fragment.getArgument(VippsPaymentFragment.KEY_REFERENCE) as String?
                    val text = fragment.getArgument(VippsPaymentFragment.KEY_TEXT) as String?
                    val repository = fragment.paymentRepository
                    val reservation = repository.api.reservePayment(
                        repository.merchant,
                        account,
                        reference,
                        text,
                        OrderReference(orderId)
                    )
                    MappedSingle(
                        MappedSingle(reservation, ResponseMapper(2)).runOn(repository.scheduler),
                        ResponseMapper(3)
                    )
                } else {
                    val amount = fragment.getArgument(VippsPaymentFragment.KEY_AMOUNT) as BigDecimal
                    val money = Money.of(
                        CurrencyUnit.of(fragment.getArgument(VippsPaymentFragment.KEY_CURRENCY) as String),
                        amount
                    )
                    val appId = configuration.appId!!
                    // The amount is sent in minor units, so 12.50 in a two-decimal currency
                    // becomes 1250.
                    val amountMinor = money.amountMinorInt
                    val merchantSerialNumber = configuration.merchantSerialNumber!!
                    // The order id sent to Vipps is the part after the last underscore, with dashes replaced
                    val separator = orderId.lastIndexOf("_")
                    // Example: order id "abc_12-34" sends orderID "12O34", while data and message
                    // carry the full id.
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
                    Task.of(VippsRedirect(uri))
                }
            }
            7 -> {
                val function = this.input as MapFunction<Cursor, Any?>
                val cursor = input as Cursor
                // The cursor is always closed after the mapping function runs, even if it throws.
                try {
                    return function.apply(cursor)
                } finally {
                    cursor.close()
                }
            }
            8 -> {
                val attempt = this.input as RetryPolicy.Attempt
                val error = input as Throwable
                val now = DateTime.now()
                // Only IO errors within the deadline are retried, each emitting the incremented
                // attempt count; all other errors are passed on.
                return if (error is IOException &&
                        !now.isAfter(attempt.deadline)
                ) {
                    ValueStream(++attempt.attempts)
                } else {
                    Stream.error<Any>(error)
                }
            }
            else -> {
                val mapper = this.input as ItemTransformer
                val it = input as List<*>
                val transformed = j0_2(it, mapper)
                val result: ArrayList<Any?>
                // A collection result is copied in one step; any other iterable is drained into a
                // new list.
                if ((transformed as Any) is Collection<*>) {
                    result = ArrayList<Any?>(transformed as Collection<*>)
                } else {
                    result = ArrayList()
                    o0_2.a(result, transformed.iterator())
                }
                return result
            }
        }
    }
}
