/*
 * Builds a dispatcher for the main looper around an asynchronous Handler obtained by reflection,
 * falling back to an ordinary Handler; any failure leaves mainDispatcher null.
 */
package app.ui.handler

import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainHandlerFactory {

    @Volatile
    private var choreographer : Choreographer? = null

    /**
     * Created once, when the object is first used; callers must handle a null value.
     */
    val mainDispatcher : MainDispatcher? = try {
        val looper = Looper.getMainLooper()
        HandlerDispatcher( createMainHandler( looper ) )
    } catch( e : Throwable ) {
        null
    }

    @SuppressLint( "NewApi" )
    fun createMainHandler( looper : Looper ) =
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
            // createAsync is static, so invoke is given a null receiver.
            val method = Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            )
            method.invoke( null, looper ) as Handler
        } else {
            try {
                val constructor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.java
                )
                // The argument true asks for an asynchronous handler. Only NoSuchMethodException
                // falls back here; any other reflection error reaches the catch around
                // mainDispatcher.
                constructor.newInstance( looper, null, true )
            } catch( e : NoSuchMethodException ) {
                Handler( looper )
            }
        }

}
