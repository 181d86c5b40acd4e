/*
 * Marks a javax.inject Provider as scoped; it adds no methods.
 */
package inject;

import javax.inject.Provider;

public interface ScopedProvider<T> extends Provider<T> {
}
