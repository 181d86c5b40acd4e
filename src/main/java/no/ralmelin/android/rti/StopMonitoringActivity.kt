/*
 * Hosts the stop-monitoring screen. On a fresh start it reads an optional stop id from the
 * launching intent and adds a StopMonitoringFragment to the container, passing the id as a
 * serializable argument when there is one. On recreation the fragment manager restores the
 * existing fragment, so no second one is added.
 */
package no.ralmelin.android.rti

import android.content.Intent
import android.os.Bundle
import common.Preconditions
import app.stopmonitoring.StopMonitoringFragment
import no.ralmelin.android.activity.BaseActivity2
import no.ralmelin.android.support.bundle.Fragment
import no.welvador.android.R
import sync.ArgKey

class StopMonitoringActivity : BaseActivity2() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set content
        setContentView(R.layout.activity_stop_monitoring)

        // If the activity is started fresh
        if (savedInstanceState == null) {
            // Get intent parameters
            @Suppress("VARIABLE_WITH_REDUNDANT_INITIALIZER")
            var stopId: Int? = null
            // A null result leaves stopId null and the fragment without arguments. A value that
            // isn't an Int fails the cast with ClassCastException.
            intent?.let {
                stopId = Preconditions.getExtra(it, STOP_ID_ARG) as Int?
            }

            // Setup the fragment from the arguments
            val manager = supportFragmentManager
            val transaction = manager.beginTransaction()
            // With no stop id, the fragment is built with its constructor and gets no arguments
            // bundle.
            val fragment = stopId?.let {
                val arguments = Bundle().apply {
                    putSerializable(StopMonitoringFragment.STOP_ID_KEY.key, it)
                }

                // Create the fragment through its default constructor
                val created = try {
                    // newInstance needs an accessible no-argument constructor. Its two reflective
                    // failures are wrapped in the unchecked FragmentInstantiationException.
                    StopMonitoringFragment::class.java.newInstance()
                } catch (e: IllegalAccessException) {
                    throw Fragment.FragmentInstantiationException(StopMonitoringFragment::class.java, e)
                } catch (e: InstantiationException) {
                    throw Fragment.FragmentInstantiationException(StopMonitoringFragment::class.java, e)
                }
                // The fragment gets a copy of the bundle built above, not that bundle itself.
                created.arguments = Bundle(arguments)
                created
            } ?: StopMonitoringFragment()
            transaction.add(R.id.asm_fragment_container, fragment)
            transaction.commit()
        }
    }

    override fun getNavigationId() = R.id.nav_real_time

    companion object {
        /**
         * This key names the stop id extra that onCreate reads from the intent.
         */
        @JvmField
        val STOP_ID_ARG = ArgKey("stop_id", 2)
    }
}
