/*
 * Context element that receives exceptions raised in a coroutine context. ExceptionHandlerKey.KEY
 * is the shared key for looking it up, and handleException may pass reflection exceptions up to
 * its caller.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;

import java.lang.reflect.InvocationTargetException;

public interface ExceptionHandler extends CoroutineContext.Element {

    public final class ExceptionHandlerKey implements CoroutineContext.Key<ExceptionHandler> {
        public static final ExceptionHandlerKey KEY = new ExceptionHandlerKey();
    }

    void handleException(CoroutineContext context, Throwable exception) throws IllegalAccessException, InvocationTargetException;
}
