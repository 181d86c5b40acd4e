/*
 * Completion handler that runs its wrapped function at most once, however many times or from
 * however many threads invoke is called.
 */
package app.coroutines;

import kotlin.jvm.functions.Function1;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.Unit;

public final class InvokeOnceHandler extends CompletionHandlerBase {
    public final Function1<Throwable, Unit> handler;
    private volatile int _invoked = 0;

    public InvokeOnceHandler(Function1<Throwable, Unit> handler) {
       this.handler = handler;
    }

    @Override
    public final Unit invoke(Throwable cause) {
        invokeOnce(cause);
        return Unit.INSTANCE;
    }

    /**
     * compareAndSet lets only the first caller flip _invoked from 0 to 1. Every later call skips
     * the handler, and a handler that throws is not retried.
     */
    public final void invokeOnce(Throwable cause) {
        if (invokedUpdater.compareAndSet(this, 0, 1)) {
            handler.invoke(cause);
        }
    }

    /**
     * Finds the volatile int field by the name "_invoked", so renaming that field breaks class
     * initialisation.
     */
    public static final AtomicIntegerFieldUpdater invokedUpdater = AtomicIntegerFieldUpdater.newUpdater(InvokeOnceHandler.class, "_invoked");
}
