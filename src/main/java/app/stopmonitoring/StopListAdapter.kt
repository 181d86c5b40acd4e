/*
 * Adapts a list of Stop departures for display and shows only the departures whose line number is
 * in the selected set. setItems keeps the full list, copies the filtered subset into the adapter's
 * data under a lock and notifies observers. It then rebuilds the set of line numbers that can be
 * offered for filtering. An empty selection turns filtering off. ViewHolder caches the three row
 * views, and the time and duration formatters are built once from the context.
 */
package app.stopmonitoring

import android.content.Context
import android.view.View
import android.widget.TextView
import stops.Stop
import java.text.DateFormat
import no.ralmelin.android.gui.view.CircleView
import no.welvador.android.R
import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder
import app.ui.DepartureAdapter

class StopListAdapter(context: Context) : DepartureAdapter<StopListAdapter.ViewHolder, Stop>(ViewHolderFactory()) {
    /**
     * Every line number seen in the last setItems call.
     */
    val lineNumbers: HashSet<String> = HashSet()
    /**
     * Line numbers to keep; while this set is empty, filterItems passes every item through.
     */
    val selectedLineNumbers: HashSet<String> = HashSet()
    val allItems: ArrayList<Stop> = ArrayList()
    val timeFormat: DateFormat = android.text.format.DateFormat.getTimeFormat(context)
    /**
     * Formats a period as its minute count, a space and the localized minute suffix, so a period
     * of 5 minutes prints as 5 followed by that suffix.
     */
    val durationFormatter: PeriodFormatter = PeriodFormatterBuilder()
        .appendMinutes()
        .appendSuffix(" " + context.getString(R.string.date_suffix_minute_medium))
        .toFormatter()

    class ViewHolder(val itemView: View) {
        val lineNumberView: CircleView = itemView.findViewById(R.id.sml_line_number)
        val lineNameView: TextView = itemView.findViewById(R.id.sml_line_name)
        val remainingTimeView: TextView = itemView.findViewById(R.id.sml_remaining_time)
    }

    fun filterItems(items: ArrayList<Stop>): List<Stop> {
        if (selectedLineNumbers.isEmpty()) {
            // With no selection, the same list instance is returned rather than a copy.
            return items
        }
        val filtered: MutableList<Stop> = ArrayList<Stop>()
        for (item in items) {
            if (selectedLineNumbers.contains(item.departure().line().number())) {
                filtered.add(item)
            }
        }
        return filtered
    }

    /**
     * allItems keeps the full unfiltered list, while the adapter's items hold only the filtered
     * view.
     */
    fun setItems(items: List<Stop>) {
        allItems.clear()
        allItems.addAll(items)
        val filteredItems: List<Stop> = filterItems(allItems)
        // The adapter's data is cleared and refilled while holding this object's lock, so other
        // code that locks on the adapter never sees the list half filled.
        synchronized(this) {
            this.data.clear()
            this.data.addAll(filteredItems)
        }
        notifyDataSetChanged()
        // Line numbers are collected from every item, not just the filtered ones, so all lines stay
        // offered as filter choices.
        this.lineNumbers.clear()
        for (stop in items) {
            lineNumbers.add(stop.departure().line().number())
        }
    }

    /**
     * Emptiness comes from the unfiltered list, so a filter that hides every row does not make the
     * adapter count as empty.
     */
    override fun isEmpty(): Boolean {
        return allItems.isEmpty()
    }
}
