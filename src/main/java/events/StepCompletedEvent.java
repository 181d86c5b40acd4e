package events;

/** A ticket definition step (its fragment class) is done, with its result. */
public final class StepCompletedEvent<T> {

    public final Class<?> step;
    public final T data;

    /**
     * Neither argument is checked; data may be null.
     */
    public StepCompletedEvent(Class<?> step, T data) {
        this.step = step;
        this.data = data;
    }
}
