package timing

/** Same-package piece of Crashlytics' internal time provider, read by the settings transforms. */
interface Clock {
    /**
     * Milliseconds since the epoch, the base the settings transforms add cache durations to.
     */
    fun currentTimeMillis(): Long
}
