/*
 * Preference whose title is drawn in all caps in the accent colour, styled as a link. The styling
 * is applied again on every bind, so recycled views keep it.
 */
package no.ralmelin.android.preference

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import no.welvador.android.R

class LinkPreference(context: Context, attrs: AttributeSet): Preference(context, attrs) {

	override fun onBindViewHolder(holder: PreferenceViewHolder) {
		super.onBindViewHolder(holder)
		// The cast throws if the bound layout has no TextView under android.R.id.title.
		val titleView: TextView = holder.findViewById(android.R.id.title) as TextView
		titleView.isAllCaps = true
		titleView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
	}

}
