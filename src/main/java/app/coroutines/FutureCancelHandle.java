package app.coroutines;

import java.util.concurrent.ScheduledFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Same-package piece of the copied kotlinx.coroutines dispatcher internals: a cancellation handler
 * that cancels a scheduled future when the continuation is cancelled.
 */
public final class FutureCancelHandle implements Function1<Throwable, Unit> {
    private final ScheduledFuture<?> future;

    public FutureCancelHandle(ScheduledFuture<?> future) {
        this.future = future;
    }

    @Override
    public Unit invoke(Throwable cause) {
        // false: a resume already running is not interrupted; cancelling a future that has already
        // run or been cancelled does nothing.
        this.future.cancel(false);
        return Unit.INSTANCE;
    }
}
