package handlers;

import io.reactivex.functions.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Logs a failed payment step (kind 4: the card payment's confirmation); the error goes on. */
public final class ErrorHandler implements Consumer<Throwable> {
    public static final Logger LOG = LoggerFactory.getLogger(ErrorHandler.class);
    public final int kind;

    public ErrorHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        // With the throwable as the last argument after the placeholder's value, slf4j logs its
        // stack trace.
        LOG.warn("Payment step {} failed", kind, error);
    }
}
