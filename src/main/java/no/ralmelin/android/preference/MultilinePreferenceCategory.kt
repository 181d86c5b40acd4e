package no.ralmelin.android.preference

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder
import no.welvador.android.R

/**
 * Replaces ellipsizing in preference categories summary with multiline summary.
 * Optionally overrides the top padding of the summary.
 *
 * @property topPadding top padding of the summary, null to use the default padding
 */
class MultilinePreferenceCategory(context: Context, attrs: AttributeSet): PreferenceCategory(context, attrs) {

	val topPadding: Int?

	init {
		val array = context.obtainStyledAttributes(attrs, R.styleable.MultilinePreferenceCategory)
		// -1 marks the attribute as absent and becomes null.
		val padding = array.getDimensionPixelSize(R.styleable.MultilinePreferenceCategory_summaryTopPadding, -1)
				.let { size -> if (size == -1) null else size }
		// The typed array is recycled once the value has been copied out, and is not used after
		// this.
		array.recycle()
		topPadding = padding
	}


	override fun onBindViewHolder(holder: PreferenceViewHolder) {
		super.onBindViewHolder(holder)
		val summaryView: TextView = holder.findViewById(android.R.id.summary) as TextView
		// Turning off single line lets a long summary wrap instead of being ellipsized.
		summaryView.isSingleLine = false
		// Only the top padding is replaced; the other three sides keep the values from the bound
		// layout.
		topPadding?.let { topPadding ->
			summaryView.setPadding(summaryView.paddingLeft,
					topPadding,
					summaryView.paddingRight,
					summaryView.paddingBottom)
		}
	}

}
