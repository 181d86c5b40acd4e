/*
 * Performs one of several blocking lookups chosen by kind and returns the result as Any?, so
 * callers must cast it to the type their kind produces. Kind 0 yields the heartbeat header string,
 * kind 1 the TimeQuery result, kind 2 a list of stored tickets, kind 3 a payment type or null, and
 * any other kind a list of product group ids. Kind 0 waits with Tasks.await, which throws if
 * called on the main thread.
 */
package e6

import androidx.core.database.getStringOrNull
import com.google.android.gms.tasks.Tasks
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController
import data.DatabaseMonitor
import hb.StoredTicket
import java.util.concurrent.Callable
import no.ralmelin.android.storage.ProductGroupRepository
import no.ralmelin.android.utils.TrustedTime
import oa.PaymentPreferences
import payment.PaymentType
import tb.TimeQuery
import y2.queryList
import model.ProviderUris
import model.TicketContract

class SyncQueryTask(val kind: Int, val target: Any) : Callable<Any?> {

    override fun call(): Any? {
        when (kind) {
            0 -> {
                val controller = target as DefaultHeartBeatController
                // The controller reads and then clears the heartbeats under its own lock, so none
                // recorded meanwhile can be cleared unsent. The header is gzipped JSON, encoded as
                // URL-safe Base64 without padding or line wraps.
                return Tasks.await(controller.heartBeatsHeader)
            }

            // Evaluates the query against the time from TrustedTime rather than a caller-supplied
            // time.
            1 -> return (target as TimeQuery).execute(TrustedTime.currentDateTime())

            2 -> {
                val store = target as DatabaseMonitor
                val tickets = ArrayList<StoredTicket>()
                val projection = arrayOf("_id", "status", "validFrom", "validTo", "downloadTime")
                val statuses = arrayOf(
                    TicketContract.Status.ACTIVE.name,
                    TicketContract.Status.INACTIVE.name,
                    TicketContract.Status.DELAYED_ACTIVATION.name
                )
                // The three placeholders are bound in order to the three status names, so tickets
                // with any other status are excluded. If the query returns a null cursor, the
                // method returns an empty list.
                val cursor = store.contentResolver.query(TicketContract.contentUri(store.authority), projection, "status=? OR status=? OR status=?", statuses, null)
                cursor?.use {
                    val formatter = TrustedTime.formatter
                    val idIndex = cursor.getColumnIndexOrThrow("_id")
                    val statusIndex = cursor.getColumnIndexOrThrow("status")
                    val validFromIndex = cursor.getColumnIndexOrThrow("validFrom")
                    val validToIndex = cursor.getColumnIndexOrThrow("validTo")
                    val downloadTimeIndex = cursor.getColumnIndexOrThrow("downloadTime")
                    // On an empty cursor moveToFirst returns false, so the loop never runs.
                    var hasRow = cursor.moveToFirst()
                    while (hasRow) {
                        val id = cursor.getLong(idIndex)
                        // valueOf sits outside the try below, so an unrecognised status string
                        // makes call throw instead of skipping the row.
                        val status = TicketContract.Status.valueOf(cursor.getString(statusIndex))
                        val validFrom = cursor.getStringOrNull(validFromIndex)
                        val validTo = cursor.getStringOrNull(validToIndex)
                        val downloadTime = cursor.getStringOrNull(downloadTimeIndex)
                        val logger = store.logger
                        // A row missing any one of the three times is dropped without being
                        // logged.
                        if (validFrom != null && validTo != null && downloadTime != null) {
                            // All three times are parsed together, so a single malformed value
                            // drops the whole row and logs it once.
                            val times = try {
                                Triple(
                                    formatter.parseDateTime(validFrom),
                                    formatter.parseDateTime(validTo),
                                    formatter.parseDateTime(downloadTime)
                                )
                            } catch (e: IllegalArgumentException) {
                                logger.error("Found corrupt ticket, skipping", IllegalArgumentException("Corrupt ticket", e))
                                null
                            }
                            if (times != null) {
                                tickets.add(StoredTicket(id, status, times.first, times.second, times.third))
                            }
                        }
                        hasRow = cursor.moveToNext()
                    }
                }
                return tickets
            }

            3 -> {
                val paymentMethod = (target as PaymentPreferences).selectedPaymentMethod()
                // Returns the selected type only when it is VIPPS; every other selection yields
                // null.
                return if (paymentMethod == PaymentType.VIPPS) paymentMethod else null
            }

            else -> {
                val productGroupRepository = (target as ProductGroupRepository)
                // Index 0 is _id because it is the only projected column. The result holds the id
                // of every product group whose pta matches the repository's short name.
                return productGroupRepository.contentResolver.queryList(ProviderUris.contentUri(productGroupRepository.authority), arrayOf("_id"), "pta=?", arrayOf(productGroupRepository.ptaShortName), null) { it.getLong(0) }
            }
        }
    }

}
