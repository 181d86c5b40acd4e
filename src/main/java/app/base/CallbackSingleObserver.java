package app.base;

import app.subscribers.SafeSubscriber;

/** A CallbackObserver for the Buy tab's list lookups. */
public final class CallbackSingleObserver<T> extends CallbackObserver<T> {
    /**
     * This adds nothing to CallbackObserver and behaves exactly the same.
     */
    public CallbackSingleObserver(SafeSubscriber<T> callback) {
        super(callback);
    }
}
