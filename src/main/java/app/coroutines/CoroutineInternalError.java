/*
 * Error type whose message and cause are passed straight to Error.
 */
package app.coroutines;

public final class CoroutineInternalError extends Error {
    public CoroutineInternalError(String message, Throwable cause) {
        super(message, cause);
    }
}
