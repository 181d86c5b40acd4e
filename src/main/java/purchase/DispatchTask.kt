/*
 * Runs one of four UI or storage actions chosen by kind, casting target to the type that kind
 * expects.
 */
package purchase

import app.stopmonitoring.StopMonitoringFragment
import hb.OrderHistoryCleaner
import no.ralmelin.android.purchase.VippsPaymentFragment
import no.welvador.android.R
import y2.queryList
import model.CheckoutTable
import io.reactivex.functions.Action

class DispatchTask(val kind: Int, val target: Any) : Action {

    override fun run() {
        when (kind) {
            0 -> (target as VippsPaymentFragment).postInvoiceEvent(null)
            1 -> {
                val fragment = target as StopMonitoringFragment
                // The menu item is visible only while at least one line number is present.
                fragment.menuItem.setVisible(!fragment.lineNumbers.isEmpty())
            }
            2 -> {}
            else -> {
                val cleaner = target as OrderHistoryCleaner
                val resolver = cleaner.contentResolver
                val authority = cleaner.authority
                // Keeps the ids of the newest orders, which the history shows, and deletes every other order
                val selection = resolver.queryList(CheckoutTable.contentUri(authority), arrayOf("_id"), null, null, "_id DESC") { it.getLong(0) }
                    .take(cleaner.contextHolder.context.resources.getInteger(R.integer.order_history_visible))
                    .joinToString(" AND ") { "_id != $it" }
                // For example, with a visible count of 2 and ids 9, 7 and 4, the selection becomes
                // "_id != 9 AND _id != 7", so only order 4 is deleted.
                cleaner.contentResolver.delete(CheckoutTable.contentUri(authority), selection, null)
            }
        }
    }

}
