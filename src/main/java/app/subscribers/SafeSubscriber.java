package app.subscribers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Receives one result (onNext) or an error; an error is only logged unless overridden. */
public abstract class SafeSubscriber<T> {
    public static final Logger LOG = LoggerFactory.getLogger(SafeSubscriber.class);

    /**
     * This is called with each result.
     */
    public abstract void onNext(T item);

    /**
     * The default only logs at warn. Override it to show the error.
     */
    public void onError(Throwable error) {
        LOG.warn("Request failed", error);
    }
}
