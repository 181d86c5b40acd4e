package app.stopmonitoring

import java.io.Serializable
import tuples.ValuePair

data class MonitoredStop(val stopIds: ValuePair<Int,Int>, val zoneId: Int, val name: String, val favorite: Boolean) : Serializable
{
    // The primary id is the first value of the pair.
    fun getPrimaryStopId() = stopIds.first
}
