package inject;

import javax.inject.Provider;

public final class DoubleCheck<T> implements ScopedProvider<T> {

	/**
	 * Sentinel that marks "not computed yet", so a provider that returns null still counts as
	 * computed.
	 */
	public static final Object UNINITIALIZED = new Object();

	public volatile Object value = UNINITIALIZED;
	/**
	 * Kept only until the first successful get; clearing it releases the delegate and whatever it
	 * holds.
	 */
	public volatile Provider<T> delegate; // nulled out once we have the instance!

	public DoubleCheck(ScopedProvider<T> delegate) {
		this.delegate = delegate;
	}

	/**
	 * Wrapping an existing DoubleCheck again would only add a second lock around the same cached
	 * value.
	 */
	public static Provider of(ScopedProvider provider) {
		return ((Object) provider instanceof DoubleCheck) ? provider : new DoubleCheck<>(provider);
	}

	@Override
	public final T get() {
		// Reading the volatile field once lets the common, already-initialised path skip the lock.
		Object object = this.value;

		if (object == UNINITIALIZED) {
			synchronized (this) {
				// Read again under the lock, since another thread may have filled the value
				// between the first check and entering here.
				object = this.value;
				if (object == UNINITIALIZED) {
					// The delegate can call back into this get on the same thread; the lock is
					// re-entrant, so that inner call may store a value first.
					object = delegate.get();
					Object previousValue = this.value;
					if (previousValue != UNINITIALIZED) {
						// a re-entrant call may already have stored a value; it has to be the same one
						if (previousValue != object) {
							throw new IllegalStateException("Scoped provider was invoked recursively "
									+ "returning different results: " + previousValue + " & " + object
									+ ". This is likely due to a circular dependency.");
						}
					}
					// set the value and clear the delegate
					this.value = object;
					delegate = null;
				}
			}
		}
		return (T) object;
	}
}
