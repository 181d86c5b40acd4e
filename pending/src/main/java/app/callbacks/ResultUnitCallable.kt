package app.callbacks

import java.util.concurrent.Callable
import operations.Operation

class ResultUnitCallable<V>(
    val result: Any
) : Callable<Unit>
{
    /**
     * Runs the operation's take when called and returns Unit.
     */
    override fun call() {
        return (result as Operation).take()
    }
}
