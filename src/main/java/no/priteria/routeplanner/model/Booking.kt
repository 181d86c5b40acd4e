/*
 * Holds a booking's contact details, time window and booking rule, and is both Parcelable and
 * Serializable so it can travel in bundles and intents. Two checks say whether enough fields are
 * set for an extended or a simple booking, and the nested Time enum is parsed from text by exact
 * name.
 */
package no.priteria.routeplanner.model

import android.os.Parcelable
import java.io.Serializable
import java.util.Date
import kotlinx.parcelize.Parcelize

@Parcelize
class Booking(
        val method: String?,
        val note: String?,
        val phone: String?,
        val url: String?,
        val contactPerson: String?,
        val earliestTime: Date?,
        val latestTime: Date?,
        val time: Time?,
        val minimumPeriod: Int?,
) : Parcelable, Serializable {

    /**
     * True when at least one of phone or url is set; note and the time fields play no part.
     */
    val isValidExtendedBooking: Boolean
        get() = phone != null || url != null

    val isValidSimpleBooking: Boolean
        get() = note != null

    enum class Time {
        TimeOfTravelOnly, DayOfTravelOnly, UntilPreviousDay, AdvanceAndDayOfTravel, MinimumBookingPeriod;
        companion object {
            /**
             * The match is exact and case-sensitive, so "timeofTravelOnly" gives null; null or
             * unknown input also returns null rather than throwing as valueOf would.
             */
            fun parseOrNull(s: String?): Time? {
                for (state in Time.values()) {
                    if (s != null && s.equals(state.name)) {
                        return state
                    }
                }
                return null
            }
        }
    }
}
