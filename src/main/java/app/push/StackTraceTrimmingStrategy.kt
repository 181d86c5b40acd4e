package app.push

/**
 * Same-package piece of Crashlytics' internal StackTraceTrimmingStrategy: the one method that
 * PushRegistrar's throwable-data constructor calls.
 */
interface StackTraceTrimmingStrategy {
    /**
     * This returns the elements to keep from stacktrace.
     */
    fun getTrimmedStackTrace(stacktrace: Array<StackTraceElement>): Array<StackTraceElement>
}
