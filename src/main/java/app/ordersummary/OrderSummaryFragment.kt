/*
 * Shows the summary of one order before payment and starts the payment once it is confirmed.
 * onCreate reads the order, product group and calendars from the arguments. onCreateView feeds
 * them to a TicketCategoryAdapter, loads the payment methods of the order's product group into the
 * spinner through a cursor loader, and presets the receipt email from the profile store. While the
 * fragment is resumed, each RefreshEvent on the Otto bus reprices the summary and schedules the
 * next RefreshEvent on the handler. The bus is joined in onStart and left in onStop, and onPause
 * drops the pending post. The confirm button runs ConfirmOrderClickListener, which may ask for a
 * parental code first, then calls startPayment, which picks a payment path from the order's
 * payment type.
 */
package app.ordersummary

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

import payment.PaymentType

import calendar.SlotTime
import calendar.TicketGroup

import app.callbacks.ReceiptDismissListener

import payment.CreditCardPaymentState
import payment.ProcessingState

import com.google.common.base.Objects

import app.main.BaseApplication

import bus.BusProvider

import dialogs.Dialogs

import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

import events.RefreshEvent

import format.TimeFormats

import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import listeners.ActivationSelectionListener
import listeners.RefreshListener

import org.slf4j.LoggerFactory

import profile.Checkout
import model.ProviderUris
import duration.DurationUnit as TimeUnit

import no.ralmelin.android.activity.DataGrafikkActivity
import no.ralmelin.android.activity.OrderActivity
import no.ralmelin.android.gui.cards.CardButton
import no.ralmelin.android.gui.view.DynamicDescriptionView
import no.ralmelin.android.purchase.ManualActivationActivity
import no.ralmelin.android.utils.TrustedTime
import no.welvador.android.R

import org.joda.time.DateTime
import org.joda.time.Interval
import org.joda.time.Minutes
import org.joda.time.base.AbstractInstant
import org.joda.time.base.BaseDateTime
import org.joda.time.format.DateTimeFormatterBuilder

import model.ProductClass as PriceType

import purchase.OrderParams

import prefs.DatasetPreferences

import app.main2.ActivationAdapter
import app.main2.PaymentMethodCursorAdapter
import app.main2.ProductCalendarDao
import app.main2.ProductCountAdapter
import tickets.PurchaseCallback
import app.main2.TicketCategoryAdapter

import ui.BaseFragment

import views.SummaryCallback

class OrderSummaryFragment : BaseFragment(), BackPressHandler {

    companion object {
        @JvmField
        val log = LoggerFactory.getLogger(OrderSummaryFragment::class.java)

        /**
         * Sends a VIPPS order to ManualActivationActivity for a result. For any other type it
         * shows a ProgressFragment and starts a payment state on the activity's payment flow; the
         * flow's order, email and listener are all set before the state is assigned and started.
         */
        @JvmStatic
        fun startPayment(
            activity: OrderActivity,
            order: Checkout,
            productGroup: ProviderUris,
            email: String?
        ) {
            // Only the trimmed email is stored on the flow, and a null email stays null.
            val trimmedEmail = email?.trim()
            // The cast fails if the method id matches no PaymentType, so the method must carry a
            // known id.
            when (PaymentType.fromId(order.paymentMethod.code) as PaymentType) {
                PaymentType.VIPPS -> {
                    // Paid in Vipps, the order's ticket is stored and the order recorded by the flow (OrderActivity.onActivityResult).
                    activity.paymentFlow.currentOrder = order
                    // Both branches start the same request and differ only in the request code: 2
                    // when the order requires manual activation and 1 otherwise, so the activity's
                    // result callback receives the matching code.
                    if (order.requiresManualActivation()) {
                        val intent = Intent(activity, ManualActivationActivity::class.java)
                            .setAction("action_init_purchase")
                        val extras = Bundle()
                        val argKey = ManualActivationActivity.ARG_ORDER_KEY
                        // The request carries the order, the activity's customer and the product
                        // group, with null in the third slot, and is stored as a serializable
                        // under the key held by ARG_ORDER_KEY.
                        val request = OrderParams(order, activity.customer, null, productGroup)
                        extras.putSerializable(argKey.key, request)
                        activity.startActivityForResult(intent.putExtras(extras), 2)
                    } else {
                        val intent = Intent(activity, ManualActivationActivity::class.java)
                            .setAction("action_init_purchase")
                        val extras = Bundle()
                        val argKey = ManualActivationActivity.ARG_ORDER_KEY
                        val request = OrderParams(order, activity.customer, null, productGroup)
                        extras.putSerializable(argKey.key, request)
                        activity.startActivityForResult(intent.putExtras(extras), 1)
                    }
                }
                else -> {
                    val progressFragment = ProgressFragment()
                    // The progress fragment is kept on the activity as well as shown.
                    activity.progressFragment = progressFragment
                    activity.showFragment(progressFragment, ProgressFragment::class.java.simpleName, false)
                    val flow = activity.paymentFlow
                    // The callback is built from the activity's reference, client and dataset
                    // preferences and becomes the flow's listener.
                    val callback = PurchaseCallback(activity, activity.reference, activity.client, activity.datasetPreferences)
                    flow.currentOrder = order
                    flow.email = trimmedEmail
                    flow.listener = callback

                    // This choice uses order.paymentMethod.type, not the code used by the outer
                    // when. CREDIT_CARD_MOBILE gets a CreditCardPaymentState whose next step is
                    // SaveReferenceStep for orders needing manual activation and LoadTicketStep
                    // otherwise. INVOICE gets a ProcessingState leading to LoadTicketStep. Any
                    // other type throws IllegalArgumentException with its name.
                    val type = order.paymentMethod.type
                    val state = when (type) {
                        PaymentType.CREDIT_CARD_MOBILE -> CreditCardPaymentState(
                            flow.service,
                            if (order.requiresManualActivation()) flow.SaveReferenceStep() else flow.LoadTicketStep(),
                            flow.profile,
                            order,
                            flow.disposables
                        )

                        PaymentType.INVOICE -> ProcessingState(
                            flow.LoadTicketStep(),
                            flow.profile
                        )

                        else -> throw IllegalArgumentException("Unsupported payment method " + type.name)
                    }

                    flow.state = state
                    state.start()
                }
            }
        }
    }

    /**
     * Read from the arguments in onCreate; setTimeFilter may overwrite its startTime.
     */
    var order: Checkout? = null
    /**
     * Set from the profile default only when sending is on, and from the OK button of the email
     * dialog.
     */
    var receiptEmail: String? = null
    /**
     * Created near the end of onCreateView, so on the first view creation it is still null where
     * the default email is assigned; that email reaches it through the constructor instead.
     */
    var confirmClickListener: ConfirmOrderClickListener? = null
    lateinit var productGroup: ProviderUris

    /**
     * Taken from the optional extra_calendars argument, so it may be null.
     */
    var calendars: ArrayList<TicketGroup>? = null
    lateinit var eventBus: Bus
    /**
     * Carries the delayed RefreshEvent. Its callbacks are cleared in onPause and before each new
     * schedule, so this fragment keeps at most one refresh pending.
     */
    val handler = Handler()

    var emailView: TextView? = null
    var sendReceiptBox: CheckBox? = null
    var paymentSpinner: Spinner? = null
    var priceView: TextView? = null
    var nextPriceChangeView: TextView? = null

    /**
     * Holds the email dialog, which is created on the first showEmailDialog and reused after that,
     * so its listener and non-cancelable flag are set only once.
     */
    var parentalDialog: AlertDialog? = null
    var summaryAdapter: TicketCategoryAdapter? = null
    var paymentAdapter: PaymentMethodCursorAdapter? = null
    /**
     * Set again each time the loader swaps the cursor, so the spinner's next selection callback,
     * such as the one fired by the loader's own setSelection, does not overwrite the adapter's
     * payment method.
     */
    var ignoreFirstSelection = true

    /**
     * Returns false when detached. Otherwise it finishes the activity, with result code 6 and the
     * rebuilt order under "Order" while the sale is still open, or RESULT_CANCELED once it has
     * closed.
     */
    override fun onBackPressed(): Boolean {
        val activity = activity

        if (activity == null) {
            return false
        }

        if (summaryAdapter!!.isSaleOpen()) {
            activity.setResult(6, Intent().putExtra("Order", summaryAdapter!!.buildOrder()))
        } else {
            activity.setResult(Activity.RESULT_CANCELED)
        }

        activity.finish()
        return true
    }

    /* ------ LIFECYCLE ------ */
    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        eventBus = BusProvider.bus

        // The arguments must hold extra_order and extra_product_group, or the !! and the casts
        // throw.
        val intent = arguments!!
        order = intent.getSerializable("extra_order") as Checkout
        productGroup = intent.getSerializable("extra_product_group") as ProviderUris

        // A product group with a predefined validity start overwrites the order's start time here,
        // before any view reads it.
        setTimeFilter(order!!, productGroup)

        calendars =
            intent.getSerializable("extra_calendars") as ArrayList<TicketGroup>?

        //allow fragment to change action bar etc.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedState)

        //find and fill layout
        val summaryView = inflater.inflate(R.layout.fragment_order_summary, container, false)
        //title
        val titleView = summaryView.findViewById<TextView>(R.id.fos_textView_title)
        //description
        val descriptionView = summaryView.findViewById<TextView>(R.id.fos_textView_description)
        // duration
        val durationView = summaryView.findViewById<TextView>(R.id.fos_textView_duration)
        // start date
        val startDateView = summaryView.findViewById<TextView>(R.id.fos_textView_start_date)
        //calendars/valid
        val groupFromView =
            summaryView.findViewById<DynamicDescriptionView>(R.id.fos_textView_from_to)
        //email receipt view
        emailView = summaryView.findViewById(R.id.fos_textView_emailAddress)
        //email receipt box
        sendReceiptBox = summaryView.findViewById(R.id.fos_checkBox_sendReceipt)

        paymentSpinner = summaryView.findViewById(R.id.fos_spinner_payment)
        //price view
        priceView = summaryView.findViewById(R.id.fos_textView_price)
        //vat view
        val vatView = summaryView.findViewById<TextView>(R.id.fos_textView_mva)
        //price change info
        nextPriceChangeView = summaryView.findViewById(R.id.fos_textView_nextPriceChange)
        //confirm button
        val confirmView = summaryView.findViewById<CardButton>(R.id.fos_button_confirm)

        // New adapters are built on every view creation. The summary adapter then gets the payment
        // method, the categories at the current trusted time, and finally the order and product
        // group through restoreState.
        summaryAdapter = TicketCategoryAdapter(datasetPreferences, profileStore)
        paymentAdapter = PaymentMethodCursorAdapter(requireContext(), datasetPreferences)

        val intent = arguments!!

        //set payment option
        summaryAdapter!!.setPaymentMethod(order!!.paymentMethod)
        //add calendars
        summaryAdapter!!.setCategories(calendars, TrustedTime.currentDateTime())
        //add order and product group
        productGroup.priceFor(order!!.duration)
        summaryAdapter!!.restoreState(order!!, productGroup)
        // Price changes go to a SummaryCallback that also holds the VAT view.
        summaryAdapter!!.priceListener = SummaryCallback(8, this, vatView)

        paymentSpinner!!.setAdapter(paymentAdapter)
        // The first callback after each cursor swap is skipped, and each later one copies the
        // chosen row's payment method into the summary adapter.
        paymentSpinner!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, ignore: Long) {
                if (ignoreFirstSelection) {
                    ignoreFirstSelection = false
                } else {
                    summaryAdapter!!.setPaymentMethod(paymentAdapter!!.getPaymentMethod(pos))
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Nothing to do
            }
        })

        // The loader belongs to the activity's LoaderManager under id 0, the only id
        // CursorLoaderCallbacks accepts, and initLoader reuses an existing loader with that id.
        val loaderManager = LoaderManager.getInstance(requireActivity())
        loaderManager.initLoader(0, null, CursorLoaderCallbacks())

        //append the included products label if any category is an included product
        titleView.text = if (productGroup.getCategories().any { it.isIncluded }) {
            order!!.label + " " + getString(R.string.tickets_included_products_label)
        } else {
            order!!.label
        }

        val order = order!!
        // The duration shows only for a nonzero duration, a known time unit and no predefined
        // validity start. It is counted in whole days when the count adapter's formatter is DAYS
        // and in whole hours otherwise, both truncated: 1500 minutes gives 1 day or 25 hours.
        if (order.durationMinutes != 0 && productGroup.getTimeUnit() != null && productGroup.predefinedValidityStartTime == null) {
            val adapter = ProductCountAdapter(inflater.context, ArrayList(), productGroup.getTimeUnit())
            val minutes = Minutes.minutes(order.durationMinutes)
            durationView.text = adapter.formatTitle(
                if (adapter.formatter == TimeUnit.DAYS) {
                    minutes.toStandardDays().days
                } else {
                    minutes.toStandardHours().hours
                }
            )
            durationView.visibility = View.VISIBLE
        } else {
            durationView.visibility = View.GONE
        }

        // Start date and time
        val startTime = order.startTime
        // A start time of 0 means none is set and hides the line. With a predefined validity start
        // both start and end are shown, the end being the start plus the duration in minutes;
        // otherwise only the start is shown.
        if (startTime != 0L) {
            val unit = productGroup.getTimeUnit()
            if (unit != null) {
                val start = formatTime(startTime, unit).toString()
                val end = formatTime(
                    DateTime(order.startTime).plusMinutes(order.durationMinutes).millis,
                    productGroup.getTimeUnit()
                ).toString()
                startDateView.text =
                    if (productGroup.predefinedValidityStartTime != null) getString(R.string.summary_product_start_end_date, start, end)
                    else getString(R.string.summary_product_start_date, start)
                startDateView.visibility = View.VISIBLE
            } else {
                startDateView.visibility = View.GONE
            }
        } else {
            startDateView.visibility = View.GONE
        }

        //add description
        descriptionView.setText(order.description)
        //add validity description
        if (groupFromView.bindDescription(order.settings)) {
            groupFromView.setVisibility(View.VISIBLE)
        } else {
            groupFromView.setVisibility(View.GONE)
        }
        //add price
        priceView!!.setText(order.price.formatter.format(order.price.amount))
        //add vat price
        vatView.text =
            order.price.formatter.format(order.price.vat) + " " + getString(R.string.qrticket_price_vat)
        // The traveller rows, made again by the adapter at each change, and their total price.
        summaryAdapter!!.showRows(summaryView.findViewById<LinearLayout>(R.id.fos_ticket_rows))
        summaryAdapter!!.notifyDataSetChanged()

        // Without a current profile no email is shown and the receipt box stays unchecked. The
        // default email becomes receiptEmail only when sending is on, and the field is disabled
        // when the email is null or sending is off.
        val defaultPurchase = profileStore.current()
        val defaultEmail: String?
        val defaultSend: Boolean
        if (defaultPurchase != null) {
            defaultEmail = defaultPurchase.email
            defaultSend = defaultPurchase.sendReceipt
        } else {
            defaultEmail = null
            defaultSend = false
        }
        emailView!!.setText(defaultEmail)
        sendReceiptBox!!.setChecked(defaultSend)
        if (defaultEmail != null && defaultSend) {
            receiptEmail = defaultEmail
            confirmClickListener?.receiptEmail = defaultEmail
            if (defaultEmail.isNotEmpty()) {
                emailView!!.isEnabled = true
            }
        } else {
            emailView!!.isEnabled = false
        }

        //enable toggling if field has string
        sendReceiptBox!!.setOnCheckedChangeListener(ToggleListener(this))
        //edit the email address on click
        emailView!!.setOnClickListener { showEmailDialog() }

        // It gets the receiptEmail known at this point. Later changes reach it through its
        // receiptEmail property.
        confirmClickListener = ConfirmOrderClickListener(
            datasetPreferences,
            activity as OrderActivity,
            summaryAdapter!!,
            receiptEmail
        )
        //confirm button
        confirmView.setOnClickListener(confirmClickListener)

        // Delayed activation needs manual-activation support and a STR_SINGLE order type. It is
        // then on when the source is DATA_GRAFIKK, and otherwise follows the delayed-activation
        // preference, which defaults to true.
        val source = intent.getSerializable("extra_source") as DataGrafikkActivity.Source?
        val shouldActivate =
            profileStore.features().hasManualActivation() && summaryAdapter!!.orderType == PriceType.STR_SINGLE.id && (
                DataGrafikkActivity.Source.DATA_GRAFIKK == source || (profileStore.features().hasManualActivation() &&
                    datasetPreferences.preferences.getBoolean(
                        datasetPreferences.context.getString(R.string.pref_activation_ticket_delayed),
                        true
                    )))

        summaryAdapter!!.delayedActivation = shouldActivate

        // The activation spinner appears under the same two conditions. Its listener is set before
        // setSelection, so selecting position 0 for delayed activation or 1 otherwise also reaches
        // the listener.
        if (profileStore.features()
                .hasManualActivation() && summaryAdapter!!.orderType == PriceType.STR_SINGLE.id
        ) {
            val description = summaryView.findViewById<TextView>(R.id.fos_manual_activation_description)
            val spinner = summaryView.findViewById<AppCompatSpinner>(R.id.fos_manual_activation_spinner)

            spinner.onItemSelectedListener =
                ActivationSelectionListener(summaryAdapter!!, description)
            spinner.adapter = ActivationAdapter()
            spinner.setSelection(if (shouldActivate) 0 else 1)
        } else {
            summaryView.findViewById<View>(R.id.fos_manual_activation)
                .visibility = View.GONE
        }
        return summaryView
    }

    /**
     * Changes the given order in place; without a predefined validity start it leaves startTime as
     * it is.
     */
    private fun setTimeFilter(order: Checkout, productGroup: ProviderUris) {
        val fixedStart = productGroup.predefinedValidityStartTime
        if (fixedStart != null) {
            order.startTime = fixedStart.millis
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up button goes back through the activity's own back handling.
        if (item.itemId == android.R.id.home) {
            //handle home action to go back
            goBack()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Drops the pending RefreshEvent so that none is posted from here while the fragment is
        // paused.
        handler.removeCallbacksAndMessages(null)

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        val supportActionBar = (activity as OrderActivity).supportActionBar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Ensure updated prices
        eventBus.post(RefreshEvent())
    }

    override fun onStart() {
        super.onStart()

        eventBus.register(this)
    }

    override fun onStop() {
        eventBus.unregister(this)
        super.onStop()
    }

    /**
     * A null unit counts as DAYS. HOURS gives the device time format followed by " - " and the
     * date, and every other unit gives the date alone.
     */
    fun formatTime(value: Long, unit: TimeUnit?): String {
        val instant = Calendar.getInstance()
        instant.timeInMillis = value

        return when (unit ?: TimeUnit.DAYS) {
            TimeUnit.HOURS -> DateFormat.getTimeFormat(activity)
                .format(instant.time) + " - " + DateFormat.getDateFormat(activity).format(
                instant.time
            )

            else -> DateFormat.getDateFormat(activity).format(instant.time)
        }
    }

    /**
     * Loads the payment methods of the order's product group into the payment adapter and selects
     * the one that matches the order.
     */
    inner class CursorLoaderCallbacks : LoaderManager.LoaderCallbacks<Cursor> {
        /* ------ LOADER CALLBACK ------ */
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            return when (id) {
                0 -> {
                    // The single selection argument is the product group id as a string, matched
                    // against PTAProductGroupTable.groupId.
                    val uriArgs = arrayOf(Integer.toString(order!!.productGroupId))
                    val intent = requireActivity()
                    BaseApplication.instance.initDependencies()
                    val uri = model.PaymentMethod.Contract.contentUri("no.welvador.android.provider")

                    CursorLoader(
                        intent, uri, PaymentMethodCursorAdapter.projection,
                        "PTAProductGroupTable.groupId=?",
                        uriArgs,
                        null
                    )
                }
                else -> throw IllegalArgumentException()
            }
        }

        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
            when (loader.id) {
                0 -> {
                    // The flag is set before the swap and again before the selection below, so the
                    // callback these may trigger is skipped.
                    ignoreFirstSelection = true
                    paymentAdapter!!.swapCursor(data)

                    ignoreFirstSelection = true
                    // select the row matching the order's payment option, else the first one
                    val adapter = paymentAdapter!!
                    val option = order!!.paymentMethod
                    val cursor = adapter.cursor
                    var position = 0
                    // A row matches only when its id equals the method's code and its name equals
                    // the method's name, with two nulls counting as equal. With no match, or with
                    // a null or empty cursor, position 0 is selected.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            if (cursor.getInt(adapter.idColumn) == option.code &&
                                Objects.equal(option.name, cursor.getString(adapter.nameColumn))
                            ) {
                                position = cursor.position
                                break
                            }
                        } while (cursor.moveToNext())
                    }
                    paymentSpinner!!.setSelection(position)
                }
            }
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {
            when (loader.id) {
                0 -> {
                    // The cursor is released from the adapter, and the next selection callback is
                    // skipped.
                    ignoreFirstSelection = true
                    paymentAdapter!!.swapCursor(null)
                }
            }
        }
    }

    /**
     * Does nothing when the fragment is detached.
     */
    fun goBack() {
        val activity = activity
        if (activity != null) {
            activity.onBackPressed()
        }
    }

    /**
     * Works only while the fragment is added and resumed. A missing summary adapter goes back. A
     * closed sale shows an info dialog titled with the product group's name, or goes back when
     * there is no context.
     */
    @Subscribe
    fun onPriceUpdate(@Suppress("UNUSED_PARAMETER") e: RefreshEvent) {
        //don't do anything if not attached, containing activity is destroyed, or in a transition
        if (!isAdded) {
            //this fragment is no longer available, we are not running
            return
        }
        if (!isResumed) {
            //only continue if resumed
            return
        }

        val summaryAdapter = summaryAdapter
        if (summaryAdapter == null) {
            goBack()
            return
        }
        //sale slot no longer valid
        if (!summaryAdapter.isSaleOpen()) {
            if (context == null) {
                goBack()
                return
            }
            Dialogs.createInfoDialog(
                context, summaryAdapter.order.name,
                ReceiptDismissListener(1, this)
            ).show()
            return
        }

        // selectedDate is set to trusted now before the refresh, so labels and prices are computed
        // for this moment.
        val localTime = TrustedTime.currentDateTime()
        //update label and price graphics
        summaryAdapter.selectedDate = localTime
        summaryAdapter.notifyDataSetChanged()

        //find next slot change where time happens
        var timeChange: AbstractInstant? = summaryAdapter.findNextTime()

        // The shown price change comes only from the first category's available slot. If the
        // slot's interval for today contains now, the change is that interval's end; otherwise it
        // is the end of the interval computed for one day earlier. Without categories or a
        // SlotTime the line is hidden.
        var change: BaseDateTime? = null
        val categories = summaryAdapter.categories
        if (categories != null && categories.isNotEmpty()) {
            val firstCategory = summaryAdapter.findCategory(categories[0])
            if (firstCategory != null) {
                val slot = ProductCalendarDao.findAvailableSlot(firstCategory, localTime)
                if (slot is SlotTime) {
                    val interval = ProductCalendarDao.intervalOf(slot, localTime)

                    if (interval.contains(localTime)) {
                        change = interval.end
                    } else {
                        change = ProductCalendarDao.intervalOf(
                            slot,
                            localTime.minusDays(1)
                        ).end
                    }
                }
            }
        }

        if (change != null) {
            nextPriceChangeView!!.visibility = View.VISIBLE
            val preferences = datasetPreferences
            // The clock formatter is built once and cached in TimeFormats as two-digit
            // hour:minute:second in the US locale, using the dataset's time zone at the time of
            // that first build.
            if (TimeFormats.clockFormatter == null) {
                TimeFormats.clockFormatter = DateTimeFormatterBuilder().appendHourOfDay(2).appendLiteral(':')
                    .appendMinuteOfHour(2).appendLiteral(':').appendSecondOfMinute(2).toFormatter()
                    .withLocale(Locale.US).withZone(preferences.getTimeZone())
            }
            nextPriceChangeView!!.text = getString(
                R.string.summary_next_price_change,
                TimeFormats.clockFormatter!!.print(change.millis)
            )
        } else {
            nextPriceChangeView!!.visibility = View.GONE
        }

        // Ensure we take selected time into account when checking for time changes
        val orderEnd = summaryAdapter.orderEnd()
        if (timeChange == null || (orderEnd != null && !timeChange.isBefore(orderEnd))) {
            timeChange = orderEnd
        }

        if (timeChange != null) {
            //set new update
            val timeDiff = Interval(localTime, timeChange).toDurationMillis()
            handler.removeCallbacksAndMessages(null)
            // The bus and the event are captured, so the delayed lambda posts without reading
            // fragment fields.
            val bus = eventBus
            val event = RefreshEvent()
            handler.postDelayed({ bus.post(event) }, timeDiff)
        }
    }

    /**
     * Builds the dialog once, prefilled with the trimmed current email, and shows that same
     * instance on every later call.
     */
    fun showEmailDialog() {
        if (parentalDialog == null) {
            val listener = ParentEmailDialogListener()
            parentalDialog = Dialogs.createEmailDialog(requireContext(), listener, emailView!!.text.toString().trim())
            parentalDialog!!.setOnShowListener(listener)
            parentalDialog!!.setCancelable(false)
        }
        parentalDialog!!.show()
    }

    inner class ParentEmailDialogListener
        : DialogInterface.OnClickListener, DialogInterface.OnShowListener {

        // Cancel keeps the email. OK copies the trimmed entry into the field, receiptEmail and the
        // confirm listener. After either button an empty field unchecks the receipt box, while any
        // other button code returns before that check.
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            val dialog = dialogInterface as Dialog

            when (i) {
                DialogInterface.BUTTON_NEGATIVE -> {
                }
                DialogInterface.BUTTON_POSITIVE -> {
                    val email = (dialog.findViewById<View>(R.id.de_autocomplete_email) as TextView).text.toString().trim()

                    emailView!!.text = email
                    receiptEmail = email
                    confirmClickListener?.receiptEmail = receiptEmail
                }
                else -> return
            }

            if (emailView!!.length() <= 0) {
                sendReceiptBox!!.setChecked(false)
            }
        }

        // The dialog is reused, so its input is refilled from the email field each time it is
        // shown.
        override fun onShow(dialogInterface: DialogInterface) {
            val dialog = dialogInterface as Dialog
            val text = dialog.findViewById<View>(R.id.de_autocomplete_email) as AutoCompleteTextView

            text.setText(emailView!!.text.toString())
        }
    }

    /**
     * On a debounced click it builds the order from the adapter. It starts payment at once, or
     * first asks for a numeric parental code when the pref_parental_code_bool preference is on;
     * that preference defaults to off.
     */
    class ConfirmOrderClickListener(
            val session: DatasetPreferences,
            val activity: OrderActivity,
            val adapter: TicketCategoryAdapter,
            var receiptEmail: String?
    )
        : RefreshListener() {

        override fun onDebouncedClick(v: View) {
            val adapter = adapter
            val order = adapter.buildOrder()
            val productGroup = adapter.order
            val session = session

            val any = session.preferences.getBoolean(
                session.context.getString(R.string.pref_parental_code_bool),
                false
            )
            val activity = activity
            if (any) {
                val confirmClickListener = ParentalCodeDialogListener(session, activity, adapter, receiptEmail)
                val builder = AlertDialog.Builder(activity)
                val text = EditText(activity)
                confirmClickListener.input = text
                builder.setTitle(activity.getText(R.string.summary_confirm_parental_code))
                builder.setView(text)
                builder.setPositiveButton(activity.getString(R.string.ok), confirmClickListener)
                builder.setNegativeButton(activity.getString(R.string.cancel), confirmClickListener)
                builder.setCancelable(false)
                val dialog = builder.create()

                // The code field takes digits only, with an optional sign.
                text.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
                text.onFocusChangeListener = Dialogs.FocusListener(dialog)

                dialog.show()
            } else {
                startPayment(activity, order, productGroup, receiptEmail)
            }
        }

        /**
         * Payment starts only for OK with a non-empty entry equal to the stored code, and the
         * order is rebuilt from the adapter at that moment. With no stored code every entry is
         * rejected. A wrong or empty entry on OK shows the wrong-code message, and Cancel does
         * nothing.
         */
        class ParentalCodeDialogListener(
            val session: DatasetPreferences,
            val activity: OrderActivity,
            val adapter: TicketCategoryAdapter,
            val receiptEmail: String?
        ) : Dialogs.TextInputListener() {

            override fun onResult(dialog: DialogInterface, which: Int, text: String) {
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        if (!text.isEmpty()) {
                            val key = session.context.getString(R.string.pref_parental_code_code)
                            val string = session.preferences.getString(key, null)
                            if (text == string) {
                                startPayment(activity, adapter.buildOrder(), adapter.order, receiptEmail)
                                return
                            }
                        }

                        Dialogs.createMessageDialog(activity, null, activity.getString(R.string.summary_wrong_parental_code), null).show()
                    }
                }
            }

        }
    }
}
