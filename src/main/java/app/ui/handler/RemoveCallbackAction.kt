/*
 * An action taking a Throwable that removes callback from the host handler's queue, whatever the
 * cause.
 */
package app.ui.handler

class RemoveCallbackAction(
    val host : HandlerDispatcher,
    val callback : Runnable
) : (Throwable?) -> Unit {

    override fun invoke( cause : Throwable? ) {
        host.handler.removeCallbacks( callback )
    }

}
