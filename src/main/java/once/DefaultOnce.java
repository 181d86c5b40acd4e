package once;

import kotlin.Unit;

public final class DefaultOnce extends Once<Unit> {
	public DefaultOnce() {
		// Each DefaultOnce hands out the one shared Unit.INSTANCE value at most once.
		super(Unit.INSTANCE);
	}
}
