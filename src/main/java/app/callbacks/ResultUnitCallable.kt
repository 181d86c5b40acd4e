package app.callbacks

import java.util.concurrent.Callable
import once.Once

class ResultUnitCallable<V>(
    val result: Any
) : Callable<Unit?>
{
    /**
     * Runs the operation's take when called: Unit the first time, then null (nothing to show).
     */
    override fun call(): Unit? {
        return (result as Once<Unit>).take()
    }
}
