package callbacks;

/** The result, progress and error of an asynchronous request. */
public abstract class Callback<T, P> {

    public abstract void onError(Throwable error);

    /**
     * Empty by default, so requests without progress need not override it.
     */
    public void onProgress(P progress) {
    }

    public abstract void onResult(T result);
}
