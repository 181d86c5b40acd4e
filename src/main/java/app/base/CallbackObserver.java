package app.base;

import app.subscribers.SafeSubscriber;
import io.reactivex.observers.DisposableSingleObserver;

/** Hands a Single's result or error to a SafeSubscriber; disposable with its screen. */
public class CallbackObserver<T> extends DisposableSingleObserver<T> {
    public final SafeSubscriber<T> callback;

    public CallbackObserver(SafeSubscriber<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(T item) {
        // A Single succeeds only once, and that one result is passed on as onNext.
        callback.onNext(item);
    }

    @Override
    public void onError(Throwable error) {
        callback.onError(error);
    }
}
