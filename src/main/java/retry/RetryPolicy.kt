package retry

import org.joda.time.DateTime

/** A retry schedule: attempts counted until a deadline. */
class RetryPolicy {
    /** One retried call: its attempts so far and the time after which it is not retried. */
    class Attempt(val deadline: DateTime) {
        /**
         * Starts at 0; the callers count the attempts.
         */
        @JvmField var attempts: Int = 0
    }
}
