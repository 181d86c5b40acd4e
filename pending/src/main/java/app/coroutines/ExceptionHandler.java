package app.coroutines;

import contexts.ExecutionContext;

import java.lang.reflect.InvocationTargetException;

/**
 * Context element that receives exceptions. Look it up under ExceptionHandlerKey.KEY. Handling may
 * throw reflection exceptions.
 */
public interface ExceptionHandler extends ExecutionContext.Element {

    public final class ExceptionHandlerKey implements ExecutionContext.Key<ExceptionHandler> {
        public static final ExceptionHandlerKey KEY = new ExceptionHandlerKey();
    }

    void handleException(ExecutionContext context, Throwable th) throws IllegalAccessException, InvocationTargetException;
}
