/*
 * Runs a purchase flow made of steps: choose a product class, then choose a ticket, then, for a
 * period ticket without a start time or duration, enter the period details. Each step is a
 * fragment that posts a StepCompletedEvent or a PopEvent on the Otto bus. This activity handles
 * those events between onStart and onStop, and in response it either shows the next fragment,
 * finishes with the final Checkout as RESULT_OK, goes back a step, or cancels. The launch extras
 * supply a checkout, payment method and product medium, plus an optional product class id that
 * skips the first step. Both titles are saved and restored by hand so that recreation keeps them.
 */
package no.ralmelin.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.ordersummary.PeriodDetailsFragment
import app.ordersummary.SelectProductClassFragment
import app.ordersummary.SelectTicketFragment
import events.PopEvent
import events.StepCompletedEvent
import global.ScreenTrackerHolder
import no.ralmelin.android.support.bundle.Fragment as BundleFragment
import no.welvador.android.R
import bus.BusProvider
import profile.Checkout
import model.PaymentMethod
import org.slf4j.LoggerFactory
import model.ProductClass as ProductType
import com.squareup.otto.Subscribe

class ProductDefinitionActivity : BaseActivity() {

    /**
     * Title from before any step changed it, restored when going back to product class selection;
     * it is set only on a fresh start and otherwise comes from saved state.
     */
    private var originalTitle: CharSequence? = null

    private val screenTracker = ScreenTrackerHolder.instance

    /**
     * Read by onPopRequested; SelectTicketFragment sets it when it passes its only product on
     * at once, so that going back skips the ticket step too.
     */
    @JvmField
    var hasNestedStep: Boolean = false

    @Subscribe
    fun onStepCompleted(stepCompletedEvent: StepCompletedEvent<*>) {
        // step is the class of the fragment that finished and data is its result; the type of data
        // depends on that step (an Int id or a Checkout).
        val step = stepCompletedEvent.step
        val data = stepCompletedEvent.data
        when(step) {
            SelectProductClassFragment::class.java -> {
                (data as Int).also {
                    val checkout = intent.getSerializableExtra(EXTRA_ORDER) as Checkout?
                    val productMedium = intent.getIntExtra(EXTRA_PRODUCT_MEDIUM, 4)
                    val paymentMethod = intent.getSerializableExtra(EXTRA_PAYMENT_METHOD) as PaymentMethod?
                    val selectTicketFragment = SelectTicketFragment.newInstance(it, productMedium, null, paymentMethod, checkout)
                    showFragment(selectTicketFragment, SelectTicketFragment::class.java.simpleName, true)
                    // The title follows the chosen class: the period ticket title for STR_PERIOD,
                    // the single ticket title for any other class.
                    title = if (it == ProductType.STR_PERIOD.id) getText(R.string.buy_period_ticket) else getText(R.string.buy_single_ticket)
                }
            }
            SelectTicketFragment::class.java -> {
                (data as Checkout).also {
                    // A period ticket with no start time or zero days still needs period details;
                    // any other checkout is complete.
                    if (it.saleType == ProductType.STR_PERIOD.id && (it.startTime == 0L || it.duration == 0)) {
                        val extras = Bundle().apply { putSerializable(PeriodDetailsFragment.ORDER_EXTRA.key, it) }
                        // The fragment is created reflectively, and either reflective failure is
                        // rethrown wrapped in FragmentInstantiationException.
                        val fragment: Fragment = try {
                            PeriodDetailsFragment::class.java.newInstance() as BundleFragment
                        } catch (e: IllegalAccessException) {
                            throw BundleFragment.FragmentInstantiationException(PeriodDetailsFragment::class.java, e)
                        } catch (e: InstantiationException) {
                            throw BundleFragment.FragmentInstantiationException(PeriodDetailsFragment::class.java, e)
                        }
                        fragment.arguments = Bundle(extras)
                        val periodDetailsFragment = fragment as PeriodDetailsFragment
                        showFragment(periodDetailsFragment, PeriodDetailsFragment::class.java.simpleName, true)
                    } else {
                        // The finished Checkout goes back to the caller under EXTRA_RESULT_ORDER.
                        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_RESULT_ORDER, it))
                        finish()
                    }
                }
            }
            PeriodDetailsFragment::class.java -> {
                (data as Checkout).also {
                    setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_RESULT_ORDER, it))
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation all setup is skipped: the fragment manager keeps the fragments it was
        // showing, and onRestoreInstanceState brings back both titles.
        if (null != savedInstanceState) return

        // Captured before either branch below replaces the title.
        originalTitle = title

        // The extras must be present; if the intent has none, this throws a NullPointerException.
        val extras = intent.extras!!
        val checkout = extras.getSerializable(EXTRA_ORDER) as Checkout?
        val paymentMethod = extras.getSerializable(EXTRA_PAYMENT_METHOD) as PaymentMethod?
        val productMedium = extras.getInt(EXTRA_PRODUCT_MEDIUM, 4)
        val nestedFragment: Fragment
        val hasNestedFragment: Boolean
        val nestedFragmentTag: String
        // With a product class id the flow starts at ticket selection and passes the whole extras
        // bundle along; otherwise it starts at product class selection, with medium, payment
        // method and checkout copied into that fragment's arguments.
        if (extras.containsKey(EXTRA_PRODUCT_CLASS_ID)) {
            val productClass = extras.getInt(EXTRA_PRODUCT_CLASS_ID)
            nestedFragment = SelectTicketFragment.newInstance(productClass, productMedium, extras, paymentMethod, checkout)
            nestedFragmentTag = SelectTicketFragment::class.java.simpleName
            title = if (productClass == ProductType.STR_PERIOD.id) getText(R.string.buy_period_ticket) else getText(R.string.buy_single_ticket)
            hasNestedFragment = true
        } else {
            nestedFragment = SelectProductClassFragment()
            nestedFragmentTag = SelectProductClassFragment::class.java.simpleName
            hasNestedFragment = false
            nestedFragment.arguments = Bundle().apply {
                putInt(EXTRA_PRODUCT_MEDIUM, productMedium)
                putSerializable(EXTRA_PAYMENT_METHOD, paymentMethod)
                putSerializable(EXTRA_ORDER, checkout)
            }
        }
        showFragment(nestedFragment, nestedFragmentTag, hasNestedFragment)
    }

    @Subscribe
    fun onPopRequested(popEvent: PopEvent) {
        when(popEvent.fragmentClass) {
            SelectTicketFragment::class.java -> {
                // With one entry on stack there is no step before ticket selection, so going back
                // cancels the flow; otherwise it pops back to product class selection and restores
                // the original title.
                if (stack.size == 1) {
                    // The cancel result carries only the launching intent's action.
                    setResult(Activity.RESULT_CANCELED, Intent(intent.action))
                    finish()
                } else {
                    supportFragmentManager.popBackStack()
                    stack.pop()
                    title = originalTitle
                }
            }
            PeriodDetailsFragment::class.java -> {
                // When the ticket step passed its product on at once, going back pops that step as
                // well, then cancels or returns to product class selection as in the ticket case.
                // For example, a stack of class, ticket and period pops twice down to class; a
                // stack of ticket and period pops once to a single entry and cancels.
                if (hasNestedStep) {
                    supportFragmentManager.popBackStack()
                    stack.pop()
                    if (stack.size == 1) {
                        setResult(Activity.RESULT_CANCELED, Intent(intent.action))
                        finish()
                    } else {
                        supportFragmentManager.popBackStack()
                        stack.pop()
                        title = originalTitle
                    }
                } else {
                    // Without the flag only period details is popped, which leaves ticket
                    // selection showing.
                    supportFragmentManager.popBackStack()
                    stack.pop()
                }
            }
            // Going back from the first step always cancels the flow.
            SelectProductClassFragment::class.java-> {
                setResult(Activity.RESULT_CANCELED, Intent(intent.action))
                finish()
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        originalTitle = savedInstanceState.getCharSequence(STATE_TITLE_ORIGINAL)
        // The current title is reapplied here because onCreate skips its setup on recreation.
        title = savedInstanceState.getCharSequence(STATE_TITLE_CURRENT)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Both titles are saved so that the current step's title and the title to return to
        // survive recreation.
        outState.putCharSequence(STATE_TITLE_CURRENT, title)
        outState.putCharSequence(STATE_TITLE_ORIGINAL, originalTitle)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Step and pop events are handled only while the activity is started.
        BusProvider.bus.register(this)
        screenTracker.start(this)
    }

    override fun onStop() {
        screenTracker.stop(this)
        BusProvider.bus.unregister(this)
        super.onStop()
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(ProductDefinitionActivity::class.java)
        /**
         * Keys for the launch extras, the result extra and the saved title state; the first three
         * also serve as argument keys for SelectProductClassFragment.
         */
        private const val EXTRA_ORDER = "extraOrder"
        private const val EXTRA_PAYMENT_METHOD = "extraPaymentMethod"
        private const val EXTRA_PRODUCT_MEDIUM = "extraProductMedium"
        private const val EXTRA_PRODUCT_CLASS_ID = "extraProductClassId"
        private const val EXTRA_RESULT_ORDER = "extraResultOrder"
        private const val STATE_TITLE_CURRENT = "state_title_current"
        private const val STATE_TITLE_ORIGINAL = "state_title_original"
    }
}
