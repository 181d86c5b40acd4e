/*
 * Runs a purchase through a series of fragments in one container, driven by events on the shared
 * bus, and returns the outcome as an activity result. The launching intent's action picks the
 * start. "action_init_purchase" needs an order and begins with a payment fragment in prepare mode.
 * "action_complete_purchase" needs a transaction reference and begins with a completion fragment.
 * After that, events swap fragments: a registered card leads to the order fragment, an initialized
 * order to payment initialization, and a received payment id to capture. A completed purchase or a
 * ready data ticket ends with RESULT_OK and the collected fields, and a cancel event ends with
 * RESULT_CANCELED. Progress fields are saved across recreation, and the bus subscription lasts
 * from onStart until onStop or until state is saved.
 */
package no.ralmelin.android.purchase

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import bus.BusProvider
import bundleext.getValue
import sync.ArgKey
import args.ArgValue
import cancel.CancelHandler
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import model.DataTicket
import model.Geography
import model.IdEnum
import model.OrderResponse
import model.ProductClass
import no.ralmelin.android.support.bundle.Fragment
import no.welvador.android.R
import payment.PaymentData
import payment.PaymentType
import paymentoption.CardPaymentOption
import purchase.CompletePurchaseFragment
import purchase.OrderFragment
import purchase.OrderParams
import purchase.PurchaseArgs

/**
 * This is meant to be used for initializing purchase and completing purchase.
 */
@Suppress("unused")
class ManualActivationActivity : AppCompatActivity() {

	/**
	 * Result keys name the extras handed back to the caller, arg keys are read from the launching
	 * intent, and state keys carry progress across recreation.
	 */
	companion object {
		val RESULT_ORDER_KEY = ArgKey("result_order", 2)
		val RESULT_SALES_ORDER_KEY = ArgKey("result_sales_order", 2)
		val RESULT_REGISTERED_CARD_DATA_KEY = ArgKey("result_registered_card_data", 2)
		val RESULT_GEOGRAPHY_KEY = ArgKey("result_geography", 2)
		val RESULT_DATA_TICKET_KEY = ArgKey("result_data_ticket", 2)
		val RESULT_PAYMENT_ID_KEY = ArgKey("result_payment_id", 2)

		@JvmField val ARG_ORDER_KEY = ArgKey("arg_order", 2)
		val ARG_TRANSACTION_REF_KEY = ArgKey("arg_transaction_ref", 2)

		val STATE_REGISTERED_CARD_DATA_KEY = ArgKey("state_registered_card_data", 2)
		val STATE_SALES_ORDER_KEY = ArgKey("state_sales_order", 2)
		val STATE_PAYMENT_ID_KEY = ArgKey("state_payment_id", 2)
		val STATE_TICKET_KEY = ArgKey("state_ticket", 2)
	}

	/**
	 * Read from the launching intent; for "action_init_purchase" onCreate finishes the activity
	 * unless it is non-null.
	 */
	var order: OrderParams? = null
	/**
	 * Read from the launching intent; for "action_complete_purchase" onCreate finishes the
	 * activity unless it is non-null.
	 */
	var transactionRef: PurchaseArgs? = null
	/**
	 * Payment method type of the order's payment option. It is recomputed in onCreate on every
	 * creation in the init flow and passed to each payment fragment.
	 */
	var ticket: PaymentType? = null
	/**
	 * Set in onCreate from a card payment option, replaced by onCardRegistered, and overwritten
	 * from saved state in onRestoreInstanceState, which runs after onCreate.
	 */
	var registeredCardData: PaymentData? = null
	var salesOrder: OrderResponse? = null
	var paymentId: String? = null
	var dataTicket: DataTicket? = null
	val eventBus: Bus = BusProvider.bus

	/**
	 * Both onSaveInstanceState and onStop unregister, and Otto's unregister throws for an object
	 * that is not registered, so this flag makes the second call a no-op.
	 */
	var registered = false


	@Subscribe
	fun onCancelled(@Suppress("UNUSED_PARAMETER") e: CancelHandler.CancelEvent) {
		setResult(Activity.RESULT_CANCELED)
		finish()
	}

	@Subscribe
	fun onPurchaseInitialized(so: OrderResponse) {
		this.salesOrder = so
		val fragment = Fragment.FragmentFactory(VippsPaymentFragment::class.java).apply {
			putArgument(ArgValue(VippsPaymentFragment.actionArg, "action_initialize"))
			putArgument(ArgValue(VippsPaymentFragment.userIdArg, order!!.userId))
			putArgument(ArgValue(VippsPaymentFragment.usernameArg, order!!.username))
			putArgument(ArgValue(VippsPaymentFragment.passwordArg, order!!.password))
			putArgument(ArgValue(VippsPaymentFragment.orderIdArg, so.orderId))
			putArgument(ArgValue(VippsPaymentFragment.priceAmountArg, so.priceAmount))
			putArgument(ArgValue(VippsPaymentFragment.priceCurrencyArg, so.currency))
			putArgument(ArgValue(VippsPaymentFragment.paymentMethodArg, ticket))
			putArgument(ArgValue(VippsPaymentFragment.registeredCardArg, registeredCardData))
		}.newFragment()

		supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
	}

	@Subscribe
	fun onPurchaseCompleted(e: VippsPaymentFragment.PurchaseEvent) {
		// The event's action value is stored as the payment id and returned under
		// RESULT_PAYMENT_ID_KEY; geography is taken from the order.
		paymentId = e.action
		val result = Intent().putExtras(Bundle().apply {
			putSerializable(RESULT_SALES_ORDER_KEY.key, salesOrder)
			putSerializable(RESULT_ORDER_KEY.key, order)
			putSerializable(RESULT_REGISTERED_CARD_DATA_KEY.key, registeredCardData)
			putSerializable(RESULT_PAYMENT_ID_KEY.key, paymentId)
			putSerializable(RESULT_GEOGRAPHY_KEY.key, order!!.order.geography())
		})
		setResult(Activity.RESULT_OK, result)
		finish()
	}

	@Subscribe
	fun onPaymentIdReceived(e: VippsPaymentFragment.InvoiceEvent) {
		// Capture combines this payment id with the order id saved by onPurchaseInitialized, or
		// restored from state.
		paymentId = e.invoiceOrderId
		val fragment = Fragment.FragmentFactory(VippsPaymentFragment::class.java).apply {
			putArgument(ArgValue(VippsPaymentFragment.actionArg, "action_capture"))
			putArgument(ArgValue(VippsPaymentFragment.userIdArg, order!!.userId))
			putArgument(ArgValue(VippsPaymentFragment.usernameArg, order!!.username))
			putArgument(ArgValue(VippsPaymentFragment.passwordArg, order!!.password))
			putArgument(ArgValue(VippsPaymentFragment.orderIdArg, salesOrder!!.orderId))
			putArgument(ArgValue(VippsPaymentFragment.paymentIdArg, paymentId))
			putArgument(ArgValue(VippsPaymentFragment.paymentMethodArg, ticket))
			putArgument(ArgValue(VippsPaymentFragment.registeredCardArg, registeredCardData))
		}.newFragment()

		supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
	}

	@Subscribe
	fun onCardRegistered(e: VippsPaymentFragment.PaymentDataEvent) {
		// The new card data is kept for later payment fragments; the order fragment gets a request
		// built from order, and the product class is looked up by its id.
		registeredCardData = e.paymentData

		val fragment = Fragment.FragmentFactory(OrderFragment::class.java).apply {
			putArgument(ArgValue(OrderFragment.productNameArg, order!!.order.productName))
			putArgument(ArgValue(OrderFragment.usernameArg, order!!.username))
			putArgument(ArgValue(OrderFragment.passwordArg, order!!.password))
			putArgument(ArgValue(OrderFragment.orderArg, this@ManualActivationActivity.order!!.buildRequest()))
			putArgument(ArgValue(OrderFragment.classArg, IdEnum.Lookup.fromId(ProductClass::class.java, order!!.order.productClassId)))
		}.newFragment()

		supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.purchase_activity)

		findViewById<Toolbar>(R.id.toolbar)?.let { toolbar -> setSupportActionBar(toolbar) }

		intent.let { intent ->
			val action = intent.action
			order = intent.getValue(ARG_ORDER_KEY)
			transactionRef = intent.getValue(ARG_TRANSACTION_REF_KEY)

			// && binds tighter than ||, so the flow cancels when there is no action, or when
			// "action_init_purchase" comes without an order, or when "action_complete_purchase"
			// comes without a transaction reference.
			if (action == null || action == "action_init_purchase" && order == null ||
					action == "action_complete_purchase" && transactionRef == null) {
				setResult(Activity.RESULT_CANCELED)
				finish()
				return
			}

			if (action == "action_init_purchase") {
				// Only a card payment option carries stored card data; any other option leaves it
				// null.
				registeredCardData = when (val info = order!!.order.paymentOption) {
					is CardPaymentOption -> PaymentData(info.id, info.details)
					else -> null
				}

				ticket = order!!.order.paymentOption.method.type
			}

			// On recreation the fragment manager restores the fragments already in the container,
			// so adding another here would stack a duplicate.
			if (savedInstanceState != null) {
				// nothing to do
			} else if (action == "action_complete_purchase") {
				paymentId = transactionRef!!.paymentId
				val args = Bundle().apply {
					putSerializable(CompletePurchaseFragment.orderIdArg.key, transactionRef!!.orderId)
					putSerializable(CompletePurchaseFragment.purchaseInfoArg.key, transactionRef!!.purchaseInfo)
					putSerializable(CompletePurchaseFragment.transactionIdArg.key, transactionRef!!.transactionId)
				}
				val fragment = try {
					// The fragment is built reflectively through its no-arg constructor, and
					// reflective failures are rethrown wrapped with the fragment class.
					CompletePurchaseFragment::class.java.newInstance()
				} catch (e: IllegalAccessException) {
					throw Fragment.FragmentInstantiationException(CompletePurchaseFragment::class.java, e)
				} catch (e: InstantiationException) {
					throw Fragment.FragmentInstantiationException(CompletePurchaseFragment::class.java, e)
				}
				fragment.arguments = Bundle(args)
				supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit()
			} else {
				val fragment = Fragment.FragmentFactory(VippsPaymentFragment::class.java).apply {
					putArgument(ArgValue(VippsPaymentFragment.actionArg, "action_prepare"))
					putArgument(ArgValue(VippsPaymentFragment.userIdArg, order!!.userId))
					putArgument(ArgValue(VippsPaymentFragment.usernameArg, order!!.username))
					putArgument(ArgValue(VippsPaymentFragment.passwordArg, order!!.password))
					putArgument(ArgValue(VippsPaymentFragment.paymentMethodArg, ticket))
					putArgument(ArgValue(VippsPaymentFragment.registeredCardArg, registeredCardData))
				}.newFragment()

				supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit()
			}
		}
	}

	/**
	 * Runs after onCreate and onStart, so these saved values replace anything onCreate derived
	 * from the intent.
	 */
	override fun onRestoreInstanceState(savedInstanceState: Bundle) {
		super.onRestoreInstanceState(savedInstanceState)
		registeredCardData = savedInstanceState.getValue(STATE_REGISTERED_CARD_DATA_KEY)
		salesOrder = savedInstanceState.getValue(STATE_SALES_ORDER_KEY)
		paymentId = savedInstanceState.getValue(STATE_PAYMENT_ID_KEY)
		dataTicket = savedInstanceState.getValue(STATE_TICKET_KEY)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		// The data ticket is stored under STATE_TICKET_KEY; ticket itself is not saved, since
		// onCreate recomputes it.
		outState.putSerializable(STATE_REGISTERED_CARD_DATA_KEY.key, registeredCardData)
		outState.putSerializable(STATE_SALES_ORDER_KEY.key, salesOrder)
		outState.putSerializable(STATE_PAYMENT_ID_KEY.key, paymentId)
		outState.putSerializable(STATE_TICKET_KEY.key, dataTicket)
		super.onSaveInstanceState(Bundle(outState))

		// After state is saved, unregistering stops subscriber methods, which commit fragment
		// transactions, until onStart registers again.
		if (registered) {
			eventBus.unregister(this)
			registered = false
		}
	}

	override fun onStart() {
		// Registering before super.onStart lets events posted while fragments start reach this
		// activity.
		eventBus.register(this)
		registered = true
		super.onStart()
	}

	override fun onStop() {
		if (registered) {
			eventBus.unregister(this)
			registered = false
		}
		super.onStop()
	}

	@Subscribe
	fun onDataTicketReady(dataTicket: DataTicket) {
		this.dataTicket = dataTicket
		val result = Intent().putExtras(Bundle().apply {
			putSerializable(RESULT_ORDER_KEY.key, order)
			putSerializable(RESULT_REGISTERED_CARD_DATA_KEY.key, registeredCardData)
			putSerializable(RESULT_DATA_TICKET_KEY.key, dataTicket)
			putSerializable(RESULT_PAYMENT_ID_KEY.key, paymentId)
		})
		setResult(Activity.RESULT_OK, result)
		finish()
	}

}
