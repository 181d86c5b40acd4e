package app.push

/**
 * Shared callbacks with no state.
 */
object Callbacks {

    /**
     * Runs the action immediately
     */
    val runAction: (Runnable) -> Unit = Runnable::run
}
