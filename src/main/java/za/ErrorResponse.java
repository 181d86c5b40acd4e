package za;

import java.io.Serializable;

/**
 * The error body of the sales API, {"code", "message"}. It is the one type for the
 * parsed error of both clients (ResponseStatusException.body, HttpResponseNotOkException.errorInfo,
 * the ErrorResponseInterceptor's listeners). Serializable because it travels with the exception in
 * the error broadcast.
 */
public final class ErrorResponse implements Serializable {

    public String code;
    public String message;

    public ErrorResponse(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** An error body as read from JSON. */
    public static ErrorResponse parse(java.io.Reader reader) throws java.io.IOException {
        // Gson returns null for an empty reader. Fields missing from the JSON stay null.
        return new com.google.gson.Gson().fromJson(reader, ErrorResponse.class);
    }

    /** The message, i.e. the text of the body when it was not a JSON error. */
    public String getBody() {
        // Returns the same value as getMessage().
        return message;
    }
}
