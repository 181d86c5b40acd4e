package app.contract;

import scope.ScopeFactory;

/**
 * Single-method supplier of a ScopeFactory.
 */
public interface ResultSource {
    ScopeFactory get();
}
