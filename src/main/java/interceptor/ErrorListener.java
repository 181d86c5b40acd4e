package interceptor;

import za.ErrorResponse;

/** Own piece: told of each error body that ErrorResponseInterceptor parses. */
public interface ErrorListener {

    void onErrorResponse(ErrorResponse response);
}
