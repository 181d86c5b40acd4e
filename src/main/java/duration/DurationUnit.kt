package duration

import android.content.Context
import no.welvador.android.R

/**
 * The unit a period product's durations are counted in. The code also names it
 * model.DurationUnit (MultiTaskConsumer) and app.model.QuantityUnit (ProductCountAdapter).
 */
enum class DurationUnit {
    HOURS,
    DAYS;

    companion object {
        /** The unit's name for a count: the plural form when plural is set. */
        @JvmStatic
        fun getLabel(unit: DurationUnit, plural: Boolean, context: Context): String = context.getString(when (unit) {
            HOURS -> if (plural) R.string.duration_hours else R.string.duration_hour
            DAYS -> if (plural) R.string.duration_days else R.string.duration_day
        })
    }
}
