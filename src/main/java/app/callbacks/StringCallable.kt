/*
 * Casts the value to Once, calls take and returns the result as a nullable String.
 */
package app.callbacks

import java.util.concurrent.Callable
import once.Once

class StringCallable<V>(
    val result: Any
) : Callable<String?>
{
    override fun call(): String? {
        return ((result as Once<*>).take() as String?);
    }
}
