package handlers

/** Same-package piece of a Crashlytics internal handler: the one method MultiTask calls. */
interface EventHandler {
    /**
     * Takes no arguments and returns nothing; MultiTask only fires it.
     */
    fun trigger()
}
