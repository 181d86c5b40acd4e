package app.callbacks

import java.util.concurrent.Callable
import operations.Operation

class ResultCallable<V>(
    val result: Any
) : Callable<Unit>
{
    /**
     * Runs the operation's take when called and returns Unit.
     */
    override fun call(): Unit {
        return (result as Operation).take();
    }
}
