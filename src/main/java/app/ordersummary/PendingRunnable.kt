/*
 * Runs one deferred action picked by type: 0 refreshes a Refreshable, 1 posts true to a
 * ProfileStore's signal, and any other value finishes a BroadcastReceiver.PendingResult.
 */
package app.ordersummary

import android.content.BroadcastReceiver

import app.sync.ProfileStore

import app.ui.Refreshable
import io.reactivex.functions.Action

class PendingRunnable(@JvmField val type: Int, @JvmField val target: Any?) : Action {

    override fun run() {
        when (type) {
            0 -> (target as Refreshable).refresh()
            1 -> (target as ProfileStore).signal.post(true)
            else -> (target as BroadcastReceiver.PendingResult).finish()
        }
    }
}
