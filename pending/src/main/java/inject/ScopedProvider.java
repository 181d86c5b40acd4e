package inject;

import a8.a_2;

/**
 * Marker type, so that DoubleCheck.of only takes providers that are meant to be scoped.
 */
public interface ScopedProvider<T> extends a_2<T> {
}
