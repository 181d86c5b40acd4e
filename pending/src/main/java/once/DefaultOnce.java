package once;

import b8.k_2;

public final class DefaultOnce extends Once<k_2> {
	public DefaultOnce() {
		// Each DefaultOnce hands out the one shared k_2.a value at most once.
		super(k_2.a);
	}
}
