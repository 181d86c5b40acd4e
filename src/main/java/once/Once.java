package once;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Takes the value and ensures it's only returned once,
 * and then returns {@code null} on further attempts at
 * giving away the value.
 */
public class Once<T> {

	public final T value;
	public final AtomicBoolean taken;

	public Once() {
		this(null);
	}

	public Once(T value) {
		this.value = value;
		// getAndSet makes the take atomic, so under concurrent calls exactly one caller gets the
		// value.
		this.taken = new AtomicBoolean(false);
	}

	public final T take() {
		// An instance built with no value returns null from every take, the first one included.
		return !taken.getAndSet(true) ? value : null;
	}

}
