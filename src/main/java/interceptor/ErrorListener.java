package interceptor;

import za.ErrorResponse;

/** Told of each error body that ErrorResponseInterceptor parses. */
public interface ErrorListener {

    /**
     * Gets the parsed body, not the raw response or its stream.
     */
    void onErrorResponse(ErrorResponse response);
}
