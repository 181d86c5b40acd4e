package app.stopmonitoring

import android.view.MenuItem
import androidx.fragment.app.Fragment

/**
 * Own piece: the real-time departures screen, as far as purchase.DispatchTask (kind 1) needs it:
 * its menu item and the stops it monitors.
 */
class StopMonitoringFragment : Fragment() {
    lateinit var menuItem: MenuItem
    val stopMonitors = ArrayList<Any>()
}
