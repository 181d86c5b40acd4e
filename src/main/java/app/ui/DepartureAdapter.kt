/*
 * Backs a list of stop departures, where each row shows the line number, the line name and the
 * time left before leaving. getView inflates the row layout when no recycled view is given and
 * keeps the holder in the view's tag. It then reads the item's departure and fills the row through
 * three private bind helpers. Although the class is generic, getView casts itself to
 * StopListAdapter, the holder to StopListAdapter.ViewHolder and the item to Stop, so only those
 * types work. bindRemainingTime picks the best known time and shows a clock time, a duration or a
 * now text.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.stopmonitoring.StopListAdapter
import app.stopmonitoring.ViewHolderFactory
import no.welvador.android.R
import org.joda.time.DateTime
import org.joda.time.Minutes
import org.joda.time.Period
import org.joda.time.base.AbstractInstant
import org.threeten.bp.Instant
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.jdk8.Jdk8Methods
import androidx.appcompat.widget.TooltipCompat
import stops.DepartureTimes
import stops.Stop

/**
 * The factory object must also implement a one-argument function type; the cast runs when the
 * adapter is constructed.
 */
open class DepartureAdapter<ViewHolder, T>(
        binder: ViewHolderFactory
) : BaseAdapter() {

    // Contents
    val data: ArrayList<T> = ArrayList()

    // Layout
    val layoutId: Int = R.layout.stop_monitoring_listitem

    // Creates the view holder for a freshly inflated row
    @Suppress("UNCHECKED_CAST")
    val binder: (View) -> ViewHolder = binder as (View) -> ViewHolder

    override fun getView(index: Int, view: View?, parent: ViewGroup): View {

        // Inflating with attachToRoot false gives the row the parent's layout params without
        // adding it to the parent, which the list does itself.
        val target: View = if(view == null) {
            val inflater = LayoutInflater.from(parent.context)
            val root = inflater.inflate(
                    layoutId, parent, false
            )
            root.apply {
                tag = binder.invoke(this)
            }
        }
        else {
            view
        }

        // A recycled row whose tag is missing or not a ViewHolder throws here.
        val vh: ViewHolder = target.tag as? ViewHolder ?: throw NullPointerException("null cannot be cast to non-null type ViewHolder")

        val item: T = getItem(index)

        // These casts throw ClassCastException for any adapter other than a StopListAdapter or any
        // item that is not a Stop.
        val adapter = this as StopListAdapter
        val holder: StopListAdapter.ViewHolder = vh as StopListAdapter.ViewHolder
        val bindStop: Stop = item as Stop
        val context = holder.itemView.context
        val departure = bindStop.departure()
        val times = departure.times()
        val lineNumber = departure.line().number()
        this.bindLineNumber(lineNumber, holder)
        this.bindLineName(departure.lineName(), holder)
        this.bindRemainingTime(times, departure.isRealtime(), holder, adapter, context)
        return target
    }

    private fun bindLineNumber(
            lineNumber: String,
            holder: StopListAdapter.ViewHolder
    ) {
        holder.lineNumberView.apply {
            setText(lineNumber)
            // The tooltip repeats the number so it can also be read on long-press or hover.
            TooltipCompat.setTooltipText(this, lineNumber)
            isEnabled = true
        }
    }

    private fun bindLineName(lineName: String?, holder: StopListAdapter.ViewHolder) {
        with(holder.lineNameView) {
            text = lineName
        }
    }

    private fun bindRemainingTime(
            times: DepartureTimes,
            isRealtime: Boolean,
            holder: StopListAdapter.ViewHolder,
            adapter: StopListAdapter,
            context: Context
    ) {
        val now = DateTime.now()
        // The fallback order is expected departure, then aimed departure, then expected arrival,
        // then aimed arrival.
        val leaveTime: OffsetDateTime = if (times.expectedDepartureTime() != null) {
            times.expectedDepartureTime()
        } else if (times.aimedDepartureTime() != null) {
            times.aimedDepartureTime()
        } else if (times.expectedArrivalTime() != null) {
            times.expectedArrivalTime()
        } else {
            times.aimedArrivalTime()
        }

        // Converts the departure time to epoch milliseconds
        val instant = Instant.ofEpochSecond(leaveTime.toEpochSecond(), leaveTime.toLocalTime().nano.toLong())
        val nanos = instant.nano
        val seconds = instant.epochSecond
        // For non-negative seconds, millis is seconds*1000 plus nanos/1000000, so 1700000000 s and
        // 250000000 ns give 1700000000250. Negative seconds start from seconds+1 so the result
        // rounds down: -1 s with 500000000 ns gives 0 - (1000 - 500) = -500.
        val millis = if (seconds >= 0L) Jdk8Methods.safeAdd(Jdk8Methods.safeMultiply(seconds, 1000L), (nanos / 1000000).toLong())
                else Jdk8Methods.safeSubtract(Jdk8Methods.safeMultiply(seconds + 1L, 1000L), 1000L - nanos / 1000000)
        val leaveInstant: AbstractInstant = DateTime(millis)
        // minutesBetween counts whole minutes and drops the remainder, so a departure 10 min 59 s
        // away counts as 10 and one 40 seconds away counts as 0.
        val minutes = Minutes.minutesBetween(now ?: DateTime.now(), leaveInstant)
        val period = Period(now, leaveInstant)
        // More than 10 minutes shows the clock time, 1 to 10 minutes shows the formatted period,
        // and 0 or less shows the now text.
        val timeUntilDepartureText = if (minutes.minutes > 10) adapter.timeFormat.format(leaveInstant.toDate())
                else if (minutes.minutes > 0) adapter.durationFormatter.print(period)
                else context.getString(R.string.art_now)

        with(holder) {
            remainingTimeView.text = timeUntilDepartureText

            // For non-realtime rows a second line is appended after the time text rather than
            // replacing it.
            if (!isRealtime) {
                remainingTimeView.append("\n" + context.getString(R.string.art_not_realtime))
            }
        }
    }


    /**
     * Valid indexes run from 0 up to getCount() - 1.
     */
    override fun getItem(index: Int): T {

        // May throw IndexOutOfBounds
        return data[index]
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItemId(index: Int): Long {
        // Ids come from the item's hashCode, so equal items share an id.
        return getItem(index).hashCode().toLong()
    }
}
