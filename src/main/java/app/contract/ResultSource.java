package app.contract;

import org.koin.core.scope.Scope;

/**
 * Single-method supplier of a Koin Scope.
 */
public interface ResultSource {
    Scope get();
}
