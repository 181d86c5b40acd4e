/*
 * A serializable stop record whose primary id is the first of its id pair.
 */
package app.stopmonitoring

import java.io.Serializable
import android.util.Pair

data class MonitoredStop(val stopIds: Pair<Int,Int>, val zoneId: Int, val name: String, val favorite: Boolean) : Serializable
{
    fun getPrimaryStopId() = stopIds.first
}
