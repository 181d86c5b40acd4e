package offsets

import duration.DurationUnit

/** A count of a duration unit in minutes (e.g. 2 DAYS is 2880). */
class Offset(val unit: DurationUnit) {
    /**
     * The when has no else branch, so a new DurationUnit value stops this compiling until it gets
     * a branch. DAYS stays within Int up to 1491308.
     */
    fun toMinutes(count: Int): Int = when (unit) {
        DurationUnit.HOURS -> count * 60
        DurationUnit.DAYS -> count * 24 * 60
    }
}
